package com.sydalia.javaperf.advisor.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageWriterSpi;

/**
 * A utility class with methods for manipulating images. Methods include:
 * 
 * <ul>
 * <li>createNewImage(width, height, imageType)
 * <li>createNewImage(width, height, imageType, fillColor)
 * <li>resizeImage(fileName, newWidth, newHeight)
 * <li>resizeImage(image, newWidth, newHeight)
 * <li>resizeImage(file, newWidth, newHeigth)
 * <li>pasteImage(sourceImage, destinationImage, topLeftX, topLeftY)
 * <li>getSubimage(sourceImage, topLeftX, topLeftY, bottomRightX, bottomRightY)
 * <li>loadImage(fileName)
 * <li>persistImage(image, pathAndFilename)
 * </ul>
 */
public class GraphicUtil {

    //========================================================================
    // Definition section
    //========================================================================
    public static final int DEFAULT_TILE_SIZE = 256;

    /**
     * When true, the methods below trace their progress and timings to standard output.
     */
    private boolean debug = false;

    //========================================================================
    // Method section
    //========================================================================
    
    /**
     * Create a new image of the given dimensions and image type.
     * 
     * @param width the width in pixels
     * @param height the height in pixels
     * @param imageType the type of iamge to create
     * @return a BufferedImage of the given dimension of the given type
     */
    public BufferedImage createNewImage(int width, int height, int imageType) {
        return createNewImage(width, height, imageType, null);
    }

    /**
     * Create a new image of the given dimensions, image type, and fill it 
     * with the given color.
     * 
     * @param width the width in pixels
     * @param height the height in pixels
     * @param imageType the type of iamge to create
     * @param fillColor the color to set when setting all pixels during creation
     * @return a BufferedImage of the given dimension of the given type and color
     */
    public BufferedImage createNewImage(int width, int height, int imageType, Color fillColor) {
        BufferedImage result = new BufferedImage(width, height, imageType);
        // Without a fill color, the pixels keep the zeroed initial values of a new BufferedImage.
        if (fillColor != null) {
            // set all pixels to the one given
            Graphics2D graphics = result.createGraphics();
            graphics.setColor(fillColor);
            graphics.fillRect(0, 0, width, height);
        }
        return result;
    }

    /**
     * Given an image file and new width / height, resize the image. Returns 
     * the new, normalized image.
     * 
     * @param imageFileName a String containing the location of an existing image
     * @param newWidth the desired new width
     * @param newHeight the desired new height
     * @return a BufferedImage that is the desired size
     */
    public BufferedImage resizeImage(String imageFileName, int newWidth, int newHeight) throws IOException {
        return resizeImage(new File(imageFileName), newWidth, newHeight);
    }

    /**
     * Given an image file and new width / height, resize the image. Returns 
     * the new, normalized image.
     * 
     * @param imageFile a File containing the location of an existing image
     * @param newWidth the desired new width
     * @param newHeight the desired new height
     * @return a BufferedImage that is the desired size
     */
    public BufferedImage resizeImage(File imageFile, int newWidth, int newHeight)
                                                                                 throws IOException {
        BufferedImage originalImage = ImageIO.read(imageFile);
        return resizeImage(originalImage, newWidth, newHeight);
    }

    /**
     * Resize the given image to be the new, given width / height.
     * 
     * @param originalImage BufferedImage containing in-memory representation of image to be resized
     * @param newWidth the desired new width
     * @param newHeight the desired new height
     * @return a BufferedImage that is the desired size
     */
    public BufferedImage resizeImage(BufferedImage originalImage, int newWidth, int newHeight) {
        double xScale = (double) newWidth / originalImage.getWidth();
        double yScale = (double) newHeight / originalImage.getHeight();

        // When the size is unchanged, the same instance is returned rather than a copy, so later
        // drawing on the result also changes the input.
        if ((xScale == 1) && (yScale == 1)) {
            return originalImage;
        } else {
            BufferedImage resizedImage = new BufferedImage(newWidth, newHeight, originalImage.getType());
            Graphics2D g2d = resizedImage.createGraphics();
            // Scaling the graphics context stretches the original so that it exactly covers the
            // new bounds; for example, 512 to 256 gives a scale of 0.5.
            g2d.scale(xScale, yScale);
            g2d.drawImage(originalImage, 0, 0, null);
            return resizedImage;
        }
    }

    /**
     * Paste the source image into the destination image in the given location.
     *  
     * @param sourceImage a BufferedImage containing another, smaller image
     * @param destinationImage a BufferedImage into which the smaller image should be pasted
     * @param startx where to paste the source image within the destination image, along x-axis
     * @param startY where to paste the source image within the destination image, along y-axis
     * @return a BufferedImage containing the destination image with the source image pasted in
     */
    public BufferedImage pasteImage(BufferedImage sourceImage, BufferedImage destinationImage,
                                                                                               int startx,
                                                                                               int startY) {
        Graphics2D g2d = destinationImage.createGraphics();
        // The destination is drawn on in place and returned, so the caller's image is modified.
        g2d.drawImage(sourceImage, startx, startY, null);
        return destinationImage;
    }

    /**
     * Given an image, extract a smaller image with the subimage bounded by the 
     * given top left and bottom right coordinates.
     * 
     * @param fullSizeImage a BufferedImage containing the overall original image
     * @param startX the left-most x coordinate of the desired subimage
     * @param startY the top-most y coordinate of the desired subimage
     * @param endX the right-most x coordinate of the desired subimage
     * @param endY the bottom-most y coordinate of the desired subimage
     * @return a BufferedImage representing only the desired subimage
     */
    public BufferedImage getSubimage(BufferedImage fullSizeImage, int startX, int startY, int endX,
                                                                                                 int endY) {
        // The end coordinates are exclusive, because width is end minus start; for example, start
        // 256 and end 512 gives 256 pixels. The returned image shares its pixel data with the full
        // image.
        BufferedImage subImage = fullSizeImage.getSubimage(startX, startY, endX - startX, endY
                                                                                             - startY);
        return subImage;
    }

    /**
     * Given a filename, extract its file type / suffix. If the filename is null
     * or does not have a suffix, it returns null.
     * 
     * @param fileName
     * @return the file type / suffix 
     */
    public String getFileSuffix(String fileName) {
        if (fileName == null) {
            if (isDebug()) {
                System.out.println("getFileSuffix called with a null filename, returning null");
            }
            return null;
        }

        // The last dot is used, so "a.b.png" yields "png", while a name ending in a dot yields an
        // empty string.
        int suffixStartPosition = fileName.lastIndexOf(".");
        if (suffixStartPosition < 0) {
            if (isDebug()) {
                System.out.println("getFileSuffix called with a filename with no extension, returning null");
            }
            return null;
        }

        return fileName.substring(suffixStartPosition + 1);
    }

    /**
     * Return the format name of the last image writer found that supports 
     * the same type as the input file name.
     *  
     * @param imageFileName a String containing the path to a file found on a file system
     * @return a String identifying a type of image supported for the input image file name 
     */
    public String getAppropriateImageFormat(String imageFileName) {
        String suffix = getFileSuffix(imageFileName);
        if (suffix == null) {
            if (isDebug()) {
                System.out.println("getAppropriateImageFormat called with a filename with no suffix, returning null");
            }
            return null;
        }

        String result = null;

        // The loop does not stop early, so when several writers match, the format of the last one
        // wins.
        Iterator iter = ImageIO.getImageWritersBySuffix(suffix);
        if (iter != null) {

            while (iter.hasNext()) {
                ImageWriter writer = (ImageWriter) iter.next();
                ImageWriterSpi provider = writer.getOriginatingProvider();
                String[] supportedFormats = provider.getFormatNames();
                if (supportedFormats != null) {
                    // Only the first format name of each provider is taken.
                    result = supportedFormats[0];
                }
            }

        }

        if (isDebug()) {
            System.out.println("getAppropriateImageFormat(" + imageFileName
                    + ") Returning format name: " + result);
        }

        return result;
    }

    /**
     * Write the input buffered image to a new filename. The suffix (file type) of the new filename
     * must be a file type supported by the Java virtual machine. 
     * 
     * @param resizedImage the BufferedImage to write out to a file
     * @param newFileName name of a file to write the image out to
     */
    public void persistImage(BufferedImage resizedImage, String newFileName)
                                                                            throws IOException {
        persistImage(resizedImage, newFileName, getAppropriateImageFormat(newFileName));
    }

    /**
     * Write the input buffered image to a new filename. The suffix (file type) of the new filename
     * must be a file type supported by the Java virtual machine. 
     * 
     * @param image the BufferedImage to write out to a file
     * @param newFileName name of a file to write the image out to
     * @param imageFormatName name of the file format to write out
     */
    public void persistImage(BufferedImage image, String newFileName, String imageFormatName)
                                                                                             throws IOException {
        ImageIO.write(image, imageFormatName, new File(newFileName));
    }

    /**
     * Load an image from the given file name. 
     * 
     * @param imageFileName String location of an image file
     * @return BufferedImage representation of the image
     */
    public BufferedImage loadImage(String imageFileName) throws IOException {
        return ImageIO.read(new File(imageFileName));
    }

    /**
     * Find the smallest power of two that is at least the size a given number.
     * For example, if given 17, returns 32. Zero is not allowed as input, and 
     * simply does returns 1. 
     * 
     * @param i an int for which the next power of two is sought
     * @return an int which is the smallest power of two at least as large as the original number
     */
    public int findPowerOfTwo(int i) {
        int result = 1;
        // For example, 17 goes 1, 2, 4, ..., 32; any input of 1 or less returns 1.
        while (result < i) {
            result *= 2;
        }
        return result;
    }

    /**
     * Extract a single image tile for the given zoom level, column, and row.
     * 
     * @param image the full-size resized BufferedImage of an image
     * @param level a zoom level for which to create a tile
     * @param col an X-axis logical subdivision of the image
     * @param row an Y-axis lobical subdivision of the image
     * @param tileSize the number of square pixels in the tile
     * @return BufferedImage that is a subsection of the original image
     * @throws Exception
     */
    protected BufferedImage extractImageTile(BufferedImage image, int level, int col, int row,
                                                                                             int tileSize)
                                                                                                          throws Exception {
        long startTime = System.currentTimeMillis();
        
        // Calculate region of image desired
        int scale = (int) Math.pow(2, level);
        // Each inverse value is the number of source pixels per tile pixel. For example, a
        // 1024-pixel image with tile 256 at level 1 gives scale 2 and inverse 2, so each tile
        // covers 512 source pixels.
        double inverseWidth = (double) image.getWidth() / (tileSize * scale);
        double inverseHeight = (double) image.getHeight() / (tileSize * scale);

        // Below 1 the tile would need more pixels than the image has at this level, so the zoom is
        // rejected instead of upsampled.
        if ((inverseWidth < 1) || (inverseHeight < 1)) {
            throw new Exception("Required zoom level is too high; (inverseWidth = " + inverseWidth
                    + ", inverseHeight = " + inverseHeight + ", level = " + level + ")");
        }

        // region = [x_min, y_min, x_max, y_max]
        int upperLeftX = (int) ((double) col * tileSize * inverseWidth);
        // Continuing the example, column 1 starts at 1 * 256 * 2 = 512 and ends at 1024.
        int upperLeftY = (int) ((double) row * tileSize * inverseHeight);
        int bottomRightX = upperLeftX + (int) (tileSize * inverseWidth);
        int bottomRightY = upperLeftY + (int) (tileSize * inverseHeight);

        if (isDebug()) {
            System.out.println("Cropping region (" + upperLeftX + "," + upperLeftY + "), ("
                    + bottomRightX + "," + bottomRightY + ") and resizing to be " + tileSize + "x"
                    + tileSize);
        }

        // Calculate resized values
        BufferedImage croppedImage = getSubimage(image, upperLeftX, upperLeftY, bottomRightX,
                bottomRightY);
        BufferedImage resizedImage = resizeImage(croppedImage, tileSize, tileSize);
        if (isDebug()) {
            System.out.println("   extractImageTile(level = " + level + ", col = " + col + ", row = "
                + row + " took " + (System.currentTimeMillis() - startTime) + " ms");
        }

        return resizedImage;
    }

    /**
     * Given an image that is a power of a given size, shrinks the image 
     * down and pieces it back together. Uses an efficient, recursive algorithm
     * to generate exponentially shrinking images.
     * 
     * @param originalImage a large, square image that is a power of a given size
     * @param level an int representing the current zoom level
     * @param col an int representing the normalized column on the X-axis of the tile being generated
     * @param row an int representing the normalized row on the Y-axis of the tile being generated
     * @param tileSize a single int representing the length of one side of a square image tile
     * @param pathToWriteImagesTo the location to write out / persist an image to disk
     * @param imageFormatName the type of file to produce when persisting the image
     * @return a BufferedImage representing one of these images
     */
    public BufferedImage createZoomedAndTiledImages(BufferedImage originalImage, int level, int col,
                                                    int row, int tileSize,
                                                    String pathToWriteImagesTo,
                                                    String imageFormatName) throws Exception {
        long startTime = System.currentTimeMillis();
        BufferedImage imageTile = null;
        if (isDebug()) {
            System.out.println("   zoomAndTileImage called, level = " + level + ", col = " + col
                    + ", row = " + row);
            System.out.println("   zoomAndTileImage    resizedImage.getWidth() = "
                    + originalImage.getWidth() + ", (tileSize * 2^level) = "
                    + (tileSize * (int) Math.pow(2, level)));
        }

        // Recursion stops once the image fits within tileSize * 2^level, meaning one tile at this
        // level maps directly onto source pixels.
        if (originalImage.getWidth() <= (tileSize * (int) Math.pow(2, level))) {
            if (isDebug()) {
                System.out.println("      zoomAndTileImage    width is less than tile size; stop recursion & extract tile");
            }
            imageTile = extractImageTile(originalImage, level, col, row, tileSize);
        } else {
            if (isDebug()) {
                System.out.println("      zoomAndTileImage    width is greater than tile size; continue recursion");
            }
            // Otherwise the four child tiles of the next level are built into a 2x2 canvas: top
            // left, bottom left, top right, then bottom right, each offset by tileSize.
            imageTile = new BufferedImage(tileSize * 2, tileSize * 2, originalImage.getType());
            pasteImage(createZoomedAndTiledImages(originalImage, level + 1, col * 2, row * 2,
                    tileSize, pathToWriteImagesTo, imageFormatName), imageTile, 0, 0);
            pasteImage(createZoomedAndTiledImages(originalImage, level + 1, col * 2, row * 2 + 1,
                    tileSize, pathToWriteImagesTo, imageFormatName), imageTile, 0, tileSize);
            pasteImage(createZoomedAndTiledImages(originalImage, level + 1, col * 2 + 1, row * 2,
                    tileSize, pathToWriteImagesTo, imageFormatName), imageTile, tileSize, 0);
            pasteImage(createZoomedAndTiledImages(originalImage, level + 1, col * 2 + 1, row * 2
                    + 1, tileSize, pathToWriteImagesTo, imageFormatName), imageTile, tileSize,
                    tileSize);
            // The 2x2 mosaic is halved back to one tile, so every level is built from the level
            // below instead of from the full image.
            imageTile = resizeImage(imageTile, tileSize, tileSize);
        }

        // Every tile at every level is written to disk, as tile-level-col-row plus the format
        // suffix.
        persistImage(imageTile, getNewTileImageFileName(pathToWriteImagesTo, level, col, row,
                imageFormatName), imageFormatName);
        if (isDebug()) {
            System.out.println("   zoomAndTileImage(level = " + level + ", col = " + col + ", row = "
                    + row + " took " + (System.currentTimeMillis() - startTime) + " ms");
        }
        return imageTile;
    }

    /**
     * Get the name of a new file name that conforms to the file name convention for tiled images
     * 
     * @param pathToWriteImagesTo path to where image should go
     * @param level integer representing a zoom level
     * @param col integer representing the normalized column on the X-axis of the image tile
     * @param row intger representing the normalized row on the Y-axis of the image tile
     * @param imageFileSuffix the suffix of the file type to store the image tile as
     * 
     * @return a String containing a new file name for the current image, given the parameters
     */
    protected String getNewTileImageFileName(String pathToWriteImagesTo, int level, int col,
                                             int row, String imageFileSuffix) {
        // An empty or blank path writes the tile to the working directory.
        if (pathToWriteImagesTo == null || pathToWriteImagesTo.trim().equals("")) {
            return "tile-" + level + "-" + col + "-" + row + "." + imageFileSuffix;
        } else {
            return pathToWriteImagesTo + "/tile-" + level + "-" + col + "-" + row + "."
                    + imageFileSuffix;
        }
    }

    //========================================================================
    // Accessor and mutator section
    //========================================================================

    /**
     * @return Returns the debug.
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * @param debug The debug to set.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Cuts the image named by the first argument into zoomed tiles, written to
     * the directory given as the optional second argument.
     * 
     * @param args the image file name and, optionally, the output directory
     */
    public static void main(String[] args) {
        try {
            long startTime = System.currentTimeMillis();

            GraphicUtil graphicUtil = new GraphicUtil();

            String debugMode = System.getProperty("debug");
            if ((debugMode != null) && "true".equalsIgnoreCase(debugMode)) {
                graphicUtil.setDebug(true);
            } else {
                graphicUtil.setDebug(false);
            }

            // With no arguments this throws, and the catch block below only prints the exception.
            String imageName = args[0];
            String pathToWriteImagesTo = null;
            if (args.length > 1) {
                pathToWriteImagesTo = args[1];
            }
            if (graphicUtil.isDebug()) {
                System.out.println("Loading " + imageName + "...");
            }
            BufferedImage image = graphicUtil.loadImage(imageName);
            if (graphicUtil.isDebug()) {
                System.out.println("Loading took " + (System.currentTimeMillis() - startTime)
                        + " ms");
            }

            int width = image.getWidth();
            int height = image.getHeight();
            if (graphicUtil.isDebug()) {
                System.out.println("Original image is " + width + " px wide, " + height + " px tall");
            }

            // The image is padded to a square whose side is a power of two, so that the tile
            // levels halve evenly; for example, 700x300 becomes 1024x1024.
            int squareSize = Math.max(width, height);
            int newSquareSize = graphicUtil.findPowerOfTwo(squareSize);
            width = newSquareSize;
            height = newSquareSize;
            if (graphicUtil.isDebug()) {
                System.out.println("Normalizing image to " + width + " px wide, " + height + " px tall");
            }

            int imageType = image.getType();
            if (imageType == BufferedImage.TYPE_CUSTOM) {
                imageType = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB
                        : BufferedImage.TYPE_INT_RGB;
            }

            long timestamp = System.currentTimeMillis();
            // The padded area stays white, because the original is pasted at the top-left corner
            // without any scaling.
            BufferedImage resizedImage = graphicUtil.createNewImage(width, height, imageType,
                    Color.WHITE);
            if (graphicUtil.isDebug()) {
                System.out.println("Creating new image took "
                        + (System.currentTimeMillis() - timestamp) + " ms");
            }

            timestamp = System.currentTimeMillis();
            resizedImage = graphicUtil.pasteImage(image, resizedImage, 0, 0);
            if (graphicUtil.isDebug()) {
                System.out.println("Pasting image into normalized-sized image took "
                        + (System.currentTimeMillis() - timestamp) + " ms");
                System.out.println("Now attempting to cut the image down into tiles...");
            }

            timestamp = System.currentTimeMillis();
            // The output format is taken from the input file's suffix, so the tiles use the same
            // file type as the source.
            graphicUtil.createZoomedAndTiledImages(resizedImage, 0, 0, 0, GraphicUtil.DEFAULT_TILE_SIZE,
                    pathToWriteImagesTo, graphicUtil.getFileSuffix(imageName));
            if (graphicUtil.isDebug()) {
                System.out.println("Creating all image tiles took "
                        + (System.currentTimeMillis() - timestamp) + " ms");
                System.out.println("GraphicUtil.main took "
                        + (System.currentTimeMillis() - startTime) + " ms");
            }

        }
        catch (Exception failed) {
            System.err.println("Exception trying to test GraphicUtil: " + failed);
            failed.printStackTrace();
        }
    }
}

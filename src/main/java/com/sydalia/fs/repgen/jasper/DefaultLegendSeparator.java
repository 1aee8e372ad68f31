/*
 * Draws a vertical separator from three images. The top image sits at the top of the given area,
 * the bottom image at its bottom, and the middle image is stretched to fill the height between
 * them. The strip takes the right end of the area, and draw returns the area narrowed by the strip
 * width so the rest can be laid out beside it. Each image, from a class resource or a caller, is
 * asked for its width and then briefly waited on so its size is known before draw measures it.
 */
package com.sydalia.fs.repgen.jasper;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;

public class DefaultLegendSeparator implements LegendSeparator {
    public static final double ALIGN_LEFT = 0.0;
    public static final double ALIGN_RIGHT = 1.0;
    public static final double ALIGN_CENTER = 0.5;

    /**
     * Milliseconds each image load waits; an interrupt only ends the wait early and is ignored.
     */
    public static final int SLEEP = 100;
    /**
     * Negative, so the Math.max in draw falls back to the widest image.
     */
    public static final double NO_PREFERRED_WIDTH = -1.0;

    private Image m_bottomImage;
    private Image m_middleImage;
    private Image m_topImage;
    private double m_horizontalAlignment = ALIGN_CENTER;
    private double m_preferredWidth = NO_PREFERRED_WIDTH;

    {
        // getClass() resolves the image names against the runtime class's package, so a subclass
        // looks for them beside itself.
        Class<? extends DefaultLegendSeparator> cls = getClass();
        Toolkit t = Toolkit.getDefaultToolkit();
        m_topImage = t.createImage(cls.getResource("separator-top.png"));
        m_middleImage = t.createImage(cls.getResource("separator-middle-short.png"));
        m_bottomImage = t.createImage(cls.getResource("separator-bottom.png"));

        try {
            // Image.getWidth(null) starts loading and returns -1 until the size is known; the
            // sleep gives loading time to finish before draw reads the sizes.
            m_topImage.getWidth(null);
            m_middleImage.getWidth(null);
            m_bottomImage.getWidth(null);
            Thread.sleep(SLEEP); //force load...
        }
        catch(InterruptedException e) {

        }
    }

    public void setBottomImage(Image bottomImage) {
        m_bottomImage = bottomImage;

        try {
            m_bottomImage.getWidth(null);
            Thread.sleep(SLEEP); //force load...
        }
        catch(InterruptedException e) {

        }
    }

    public void setBottomImage(String imageFileName) {
        Class<? extends DefaultLegendSeparator> cls = getClass();
        Toolkit t = Toolkit.getDefaultToolkit();
        m_bottomImage = t.createImage(cls.getResource(imageFileName));

        try {
            m_bottomImage.getWidth(null);
            Thread.sleep(SLEEP); //force load...
        }
        catch(InterruptedException e) {

        }
    }

    public Image getBottomImage() {
        return m_bottomImage;
    }

    public void setHorizontalAlignment(double horizontalAlignment) {
        // 0.0 puts the images at the left of the strip and 1.0 at the right; draw scales the spare
        // strip width by this value.
        if( (horizontalAlignment < 0.0) || (horizontalAlignment > 1.0) ) {
            throw new IllegalArgumentException("alignment must be between 0.0 to 1.0");
        }
        m_horizontalAlignment = horizontalAlignment;
    }

    public double getHorizontalAlignment() {
        return m_horizontalAlignment;
    }

    public void setMiddleImage(Image middleImage) {
        m_middleImage = middleImage;

        try {
            m_middleImage.getWidth(null);
            Thread.sleep(SLEEP); //force load...
        }
        catch(InterruptedException e) {

        }
    }

    public void setMiddleImage(String imageFileName) {
        Class<? extends DefaultLegendSeparator> cls = getClass();
        Toolkit t = Toolkit.getDefaultToolkit();
        m_middleImage = t.createImage(cls.getResource(imageFileName));

        try {
            m_middleImage.getWidth(null);
            Thread.sleep(SLEEP); //force load...
        }
        catch(InterruptedException e) {

        }
    }

    public Image getMiddleImage() {
        return m_middleImage;
    }

    public void setPreferredWidth(double preferredWidth) {
        m_preferredWidth = preferredWidth;
    }

    public double getPreferredWidth() {
        return m_preferredWidth;
    }

    public void setTopImage(Image topImage) {
        m_topImage = topImage;

        try {
            m_topImage.getWidth(null);
            Thread.sleep(SLEEP); //force load...
        }
        catch(InterruptedException e) {

        }
    }

    public void setTopImage(String imageFileName) {
        Class<? extends DefaultLegendSeparator> cls = getClass();
        Toolkit t = Toolkit.getDefaultToolkit();
        m_topImage = t.createImage(cls.getResource(imageFileName));

        try {
            m_topImage.getWidth(null);
            Thread.sleep(SLEEP); //force load...
        }
        catch(InterruptedException e) {

        }
    }

    public Image getTopImage() {
        return m_topImage;
    }

    public Rectangle2D draw(
            Graphics2D g2,
            Rectangle2D available)
    {
        int topImageWidth = m_topImage.getWidth(null);
        int topImageHeight = m_topImage.getHeight(null);

        int middleImageWidth = m_middleImage.getWidth(null);

        int bottomImageWidth = m_bottomImage.getWidth(null);
        int bottomImageHeight = m_bottomImage.getHeight(null);

        double minWidth = Math.max(topImageWidth, middleImageWidth);
        minWidth = Math.max(minWidth, bottomImageWidth);
        double width = Math.max(minWidth, m_preferredWidth);

        double height = available.getHeight();

        // Only the width beyond the widest image is shared out. E.g. images 10 wide, a preferred
        // width of 30 and center alignment give padding 10. With an available max X of 200, the
        // images start at 200 - 30 + 10 = 180, inside the strip from 170 to 200.
        double padding = (width - minWidth) * m_horizontalAlignment;
        double x =
            available.getMaxX() - width + padding;

        double maxY = available.getMaxY();

        // Top image is drawn at available.getMinY().
        g2.drawImage(
            m_topImage,
            (int)x,
            (int)available.getMinY(),
            null);

        // The middle image keeps its own width but is stretched over the height left between the
        // top and bottom images.
        int middleHeight = ((int)height) - topImageHeight - bottomImageHeight;
        g2.drawImage(
            m_middleImage,
            (int)x,
            ((int)available.getMinY()) + topImageHeight,
            middleImageWidth,
            middleHeight,
            null);

        g2.drawImage(
            m_bottomImage,
            (int)x,
            ((int)maxY) - bottomImageHeight,
            null);

        // The strip is cut off the right side: same origin and height, with the width reduced by
        // the strip width.
        available = new Rectangle2D.Double(
            available.getMinX(),
            available.getMinY(),
            available.getWidth() - width,
            available.getHeight());

        return available;
    }
}

package com.sydalia.insight.commonutils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class with some utility methods for files.
 */
public class FileUtils {

//-----------------------------------------------------------------------------------
//                  Static non-Main Methods
//-----------------------------------------------------------------------------------

    /**
     * Private constructor so the class will not be instantiatd.
     */
    private FileUtils() {
        // do nothing
    }
    
    /**
     * Copies a file to a directory.
     * @param aFile the file to copy, must not be null
     * @param aDestinationDir the directory to place the copy in, must not be null
     * @return The file Object for the new file
     * @throws IOException in case of an I/O error
     */
    public static File copyFile(File aFile, File aDestinationDir)
                                throws IOException {
        // The copy keeps the source's name inside aDestinationDir.
        File destinationFile = new File(aDestinationDir, aFile.getName());
        if (aFile.isDirectory()) {
            // A directory only has an empty counterpart created here; its contents are not copied.
            destinationFile.mkdirs();
        }
        else {

            if (!aDestinationDir.exists()) {
                // If the destination doesn't exist we create it
                aDestinationDir.mkdirs();
            }
             FileChannel source = null;
             FileChannel destination = null;
             try {
                source = new FileInputStream(aFile).getChannel();
                destination = new FileOutputStream(destinationFile).getChannel();
                // One transferFrom call is relied on to copy the whole file, using the source size
                // taken before the copy starts.
                destination.transferFrom(source, 0, source.size());
            }
            finally {
                // Each channel is closed on its own, so a failed open still lets the other one
                // close.
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            }
        }
        return destinationFile;
    }

    /**
     * Copies multiple file .
     * @param aFileArray an array containing the files to copy
     * @param aDestinationDir the directory to place the copy in, must not be null
     * @throws IOException in case of an I/O error
     */
    public static void copyFiles(File[] aFileArray, File aDestinationDir)
                                                    throws IOException {
        for (File fileToCopy : aFileArray) {
            copyFile(fileToCopy, aDestinationDir);
        }


    }

    /**
     * Copies multiple file .
     * @param aFileList a List containing the files to copy
     * @param aDestinationDir the directory to place the copy in, must not be null
     * @throws IOException in case of an I/O error
     */
    public static void copyFiles(List<File> aFileList, File aDestinationDir)
                                                        throws IOException {
        copyFiles(aFileList.toArray(new File[aFileList.size()]), aDestinationDir);
    }


    /**
     * Copies a directory tree.
     * @param aTreeToCopy the directory to copy, must not be null
     * @param aDestinationDir the directory where the copy will be created, must not be null
     * @throws IOException in case of an I/O error
     */
    public static void copyTree(File aTreeToCopy, File aDestinationDir) throws IOException {
        copyTree(aTreeToCopy, aDestinationDir, null);
    }

    /**
     * Copies a directory tree filtered by a FilenameFilter.
     * @param aTreeToCopy the directory to copy, must not be null
     * @param aDestinationDir the directory where the copy will be created, must not be null
     * @param aFilenameFilter the FilenameFilter to filter the copied files
     * @throws IOException in case of an I/O error
     */
    public static void copyTree(File aTreeToCopy, File aDestinationDir,
                                                        FilenameFilter aFilenameFilter)
                                                        throws IOException {
        if (!aTreeToCopy.isDirectory()) {
            throw new IllegalArgumentException("Parameter is not a directory");
        }
        File destination = new File(aDestinationDir, aTreeToCopy.getName());
        // The filter applies only to this level's files; the subdirectories below are found
        // without it.
        File[] children = aTreeToCopy.listFiles(aFilenameFilter);

        // Subdirectories pass the filter too and are created as empty folders here, before the
        // recursive pass fills them.
        copyFiles(children, destination);

        // Call this method recursively on each directory.
        for (File file : aTreeToCopy.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        })) {
            // Recursion goes one level deeper each time, under the new destination directory.
            copyTree(file, destination, aFilenameFilter);
        }
    }

    /**
     * Deletes a file tree.
     * @param aFileToDelete the directory to delete, must not be null
     * @return true in case of success, false otherwise
     */
    public static boolean deleteTree(File aFileToDelete){
        boolean result = true;
        if (aFileToDelete.isDirectory() && !Files.isSymbolicLink(aFileToDelete.toPath())) {
            // listFiles returns null if the directory cannot be read, and the loop then throws.
            File[] children = aFileToDelete.listFiles();
            for (File file :children) {
                // All children are tried even after one fails; any failure makes the result false.
                result &= deleteTree(file);
            }
        }
        // A directory can be deleted only after its children are gone, so this comes last.
        result &= aFileToDelete.delete();
        return result;
    }

    /**
     * List all files in the specified directory.
     * @param aFile the file to list all the files under, must not be null
     * @return The list of all files that are in that directory or it's sub-directories
     */
    public static List<File> listFilesInTree(File aFile) {
        return listFilesInTree(aFile, null);
    }

    /**
     * List all files in the specified directory, filtered by the specified filename-filter.
     * @param aFile the file to list all the files under, must not be null
     * @param aFilenameFilter the FilenameFilter to filter the files
     * @return The list of all files that are in that directory or it's sub-directories
     */
    public static List<File> listFilesInTree(File aFile, FilenameFilter aFilenameFilter) {
        if (!aFile.isDirectory()) {
            throw new IllegalArgumentException("Parameter is not a directory");
        }
        List<File> list = new ArrayList<File>();

        // Subdirectories are always descended into, whatever the filter says.
        for (File file : aFile.listFiles()) {

            if (file.isDirectory()) {
                list.addAll(listFilesInTree(file, aFilenameFilter));
            }
            else {
                if (aFilenameFilter == null) {
                    list.add(file);
                }
                else if (aFilenameFilter.accept(aFile, file.getName())) {
                    list.add(file);
                }
            }


        }
        return list;
    }

    /**
     * Replaces all matches of a pattern in a file.
     * @param aFile The file in which to replace a pattern
     * @param aPattern The pattern to look for
     * @param aReplacement The replacement text
     * @throws IOException in case of an I/O error
     */
    public static void replacePattern(File aFile, String aPattern, String aReplacement)
                                                throws IOException {
        // ISO-8859-15 maps every byte to a character, so any file decodes and encodes back byte
        // for byte.
        Charset charset = Charset.forName("ISO-8859-15");
        FileChannel channel = null;
        try {
            channel  = new RandomAccessFile(aFile, "rw").getChannel();
            // The whole file is read into memory; the int cast limits this to files under 2 GB.
            ByteBuffer byteBuffer  = ByteBuffer.allocate((int)channel.size());
            channel.read(byteBuffer);
            byteBuffer.flip();
            CharBuffer charBuffer = charset.newDecoder().decode(byteBuffer);
            Matcher matcher = Pattern.compile(aPattern).matcher(charBuffer);
            // With no match the file is left untouched; truncate only runs when a change is
            // needed.
            if (matcher.find()) {
                String s = matcher.replaceAll(aReplacement);
                byteBuffer = charset.newEncoder().encode(CharBuffer.wrap(s));
                // Truncating to 0 also moves the channel position to the start, so the new text
                // overwrites from offset 0.
                channel.truncate(0).write(byteBuffer);
            }
        }
        finally {
            if (channel != null) {
                channel.close();
            }
        }
    }
}

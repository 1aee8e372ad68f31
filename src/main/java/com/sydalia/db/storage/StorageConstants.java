package com.sydalia.db.storage;

/**
 * For example, on Unix the root is "products/storage", relative to the working directory.
 */
public class StorageConstants {
    private final static String pathSep = System.getProperty("file.separator");
    private static String relativeStorageRootDir = "products" + pathSep + "storage"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Get the relative storage root dir
     *
     * @return String - the relative path to the storage root dir
     */
    public static String getStorageRelativeRootDir() {
        return relativeStorageRootDir;
    }
}

package com.sydalia.api.sharedutil.utilities.fileutilimp;

import java.io.File;
import java.util.Comparator;

/**
 * This class is the father of all file comparators.
 *  
 */
public abstract class FileComparator implements Comparator<Object> {

    /**
     * Performs comparison between the given File objects.
     * 
     * @param o1
     *        first File
     * @param o2
     *        second File
     * @return As same as the original, the sign and size of the returned value
     *         depend on specific comparison,such as name and time.
     */
    @Override
    public int compare(Object o1, Object o2) {
        // Every argument must be a File. Any other type raises ClassCastException here.
        return doCompare((File) o1, (File) o2);
    }

    /*
     * @param f1 first file
     * 
     * @param f2 second file
     * 
     * @return As same as the original.
     */
    protected abstract int doCompare(File f1, File f2);
}

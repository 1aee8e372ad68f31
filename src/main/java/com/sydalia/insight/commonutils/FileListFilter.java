package com.sydalia.insight.commonutils;

import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filesnam filter class.
 *
 */
public class FileListFilter implements FilenameFilter {
    
//-----------------------------------------------------------------------------------
//                  Fields
//-----------------------------------------------------------------------------------

    /**
     * The name the file should start with.
     */
    private String starter;
    
    /**
     * The name the file should end with.
     */
    private String ender;
    
    /**
     * Files last modified after this time are rejected.
     */
    private long olderThanTime;
    
    /**
     * The minimum size this file should be.
     */
    private long minSize;
    
//-----------------------------------------------------------------------------------
//                  Constructors
//-----------------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param starter The name the file should start with.
     * @param ender The name the file should end with.
     * @param olderThanTime Files last modified after this time are rejected.
     * @param minSize The minimum size this file should be.
     */
    
    public FileListFilter(String starter, String ender, long olderThanTime,
            long minSize) {
        this.starter = starter;
        this.ender = ender;
        this.olderThanTime = olderThanTime;
        this.minSize = minSize;
        
    }
    
//-----------------------------------------------------------------------------------
//                  Main Methods
//-----------------------------------------------------------------------------------

    @Override
    public boolean accept(File dir, String name) {
        // Only the name is lowercased, so starter and ender must already be given in lower case to
        // match.
        String lowerName = EnhancedString.lower(name);
        File currFile = new File(dir, name);
        if ((starter.length() > 0 && !lowerName.startsWith(starter)) 
                || (ender.length() > 0 && !lowerName.endsWith(ender))) {
            return false;
        }
        // Each size and time check runs only for files that exist; a missing file passes every
        // check except the name.
        if (olderThanTime > 0 && currFile.exists() && currFile.lastModified() > olderThanTime) {
            return false;
        }
        // A minSize of 0 or less turns the size check off, and likewise olderThanTime of 0 or less
        // turns the time check off.
        if (minSize > 0 && currFile.exists() && currFile.length() < minSize) {
            return false;
        }
        // Directories are always rejected, even when their name matches.
        if (currFile.exists() && currFile.isDirectory()) {
            return false;
        }
        return true;
    }
}

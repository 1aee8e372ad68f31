/*
 * Lists the files of one directory that pass a TokFilenameFilter built from a name prefix, a name
 * suffix, an age difference, a reference time and a size limit. The constructors only choose which
 * of these criteria are set; unset ones keep an empty prefix, a zero time difference, a zero
 * reference time and no size limit. The reference time is taken once in the constructor, so ages
 * are measured from when the object was created, not from when fileList is called.
 */
package com.sydalia.insight.tac;

import java.io.File;
import java.util.Date;

public class FileList {


    private File lookUpDir;
    private String starter;
    private String ender;
    private long timeDiff = 0;
    private long currentTime = 0;
    private long maxSize = -1; // default is any size




    public FileList(String lookUpPath, String ender) {
        lookUpDir = new File(lookUpPath);
        starter   = "";
        this.ender  = ender;
    }

    public FileList(String lookUpPath,long maxSize, String ender) {
        lookUpDir = new File(lookUpPath);
        starter   = "";
        this.ender  = ender;
        this.maxSize=maxSize;
    }


    public FileList(String lookUpPath, String starter, String ender) {
        lookUpDir = new File(lookUpPath);
        this.starter = starter;
        this.ender   = ender;
    }

    public FileList(String lookUpPath, String ender, long timeDiff) { 
        lookUpDir = new File(lookUpPath);
        starter   = "";
        this.ender  = ender;
        this.timeDiff = timeDiff;
        this.currentTime = new Date().getTime();
    }
    
    public FileList(String lookUpPath, String ender, long timeDiff,long maxSize) { 
        lookUpDir = new File(lookUpPath);
        starter   = "";
        this.ender  = ender;
        this.timeDiff = timeDiff;
        this.maxSize=maxSize;
        this.currentTime = new Date().getTime();
    }    


    public FileList(String lookUpPath, String starter, String ender, long timeDiff) {
        lookUpDir = new File(lookUpPath);
        this.starter = starter;
        this.ender   = ender;
        this.timeDiff = timeDiff;
        this.currentTime = new Date().getTime();
    }


    protected void finalize() throws Throwable {
        lookUpDir = null;
        super.finalize();
    }
    
    public File[] fileList() {
        // File.listFiles returns null when the path is not a readable directory, so callers get
        // null rather than an empty array.
        return lookUpDir.listFiles(new TokFilenameFilter(starter, ender, timeDiff, currentTime,maxSize));
    }
}

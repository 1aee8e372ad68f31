/*
 * Filters file names. A name passes only if it satisfies each non-empty include prefix and suffix
 * and matches no non-empty exclude prefix or suffix.
 */
package com.sydalia.oracle.shared;

import java.io.File;
import java.io.FilenameFilter;

import static com.sydalia.oracle.shared.PssOracleFpLoggers.mainLogger;

/**
 * Accepts file names by optional include/exclude prefixes and suffixes;
 * an empty string disables the corresponding check.
 */
public final class MyFileFilter implements FilenameFilter
{
    private final String fileIncludePrefix;
    private final String fileIncludeSuffix;
    private final String fileExcludePrefix;
    private final String fileExcludeSuffix;

        /**
         * Each argument must be non-null because accept calls equals on every field. Pass an empty
         * string to disable a check.
         */
        public MyFileFilter( String fileIncludePrefix,
            String fileIncludeSuffix, String fileExcludePrefix, 
            String fileExcludeSuffix ) 
        {
            this.fileIncludePrefix   = fileIncludePrefix;
            this.fileIncludeSuffix = fileIncludeSuffix;
            this.fileExcludePrefix   = fileExcludePrefix;  
            this.fileExcludeSuffix = fileExcludeSuffix;   
     }
 
     @Override
     public boolean accept( File dir, String fileName ) 
     {  
        mainLogger.finer("dir="+dir+
                        ","+"fileName="+fileName);

        // The result starts as accepted, and each failed check sets it to false. For example, with
        // include prefix "log" and exclude suffix ".tmp", "log1.tmp" is rejected and "log1.txt" is
        // accepted.
        boolean out = true;
        if (!fileIncludePrefix.equals("") && !fileName.startsWith( fileIncludePrefix ))
        {
            out = false;
        }
        if (!fileIncludeSuffix.equals("") && !fileName.endsWith( fileIncludeSuffix ))
        {
            out = false;
        }
        if (!fileExcludePrefix.equals("") && fileName.startsWith( fileExcludePrefix ))
        {
            out = false;
        }
        if (!fileExcludeSuffix.equals("") && fileName.endsWith( fileExcludeSuffix ))
        {
            out = false;
        }
        mainLogger.finer("dir="+dir+
                        ","+"fileName="+fileName+", out="+out);

        return out;
    }
}

package com.sydalia.oracle.fp;

import com.sydalia.oracle.shared.PssOracleFpLoggers;

import java.io.File;
import java.io.FilenameFilter;

/**
 * this class filters files that hold matrix data
 * from the file system.
 * picks only files that start with a given prefix and end with a given suffix,
 * and for which no file with the same name, but with ".prepared_ok" in place
 * of the given suffix, exists.
 * <br>
 * Example for a file that will pass the filter: run.csv
 * Example for a file that will not pass the filter: run.csv when run.prepared_ok exists
 *
 */
public class PrepareFileNoStampFilter implements FilenameFilter
{
    private final String filePref;
    private final String fileSuffix;

    /**
     * Constructor
     *
     * @param filePref starting string for the file name
     * @param fileSuffix ending string for the file name
     */
    public PrepareFileNoStampFilter(String filePref, String fileSuffix)
    {
        this.filePref = filePref;
        this.fileSuffix = fileSuffix;
    }

    /**
     * for each file name, check if it matches the prefix and suffix
     * and has no ".prepared_ok" stamp file; only if so we will add it to the list
     * example for a file that will pass: run-waits.csv
     * example for a file that will not pass: run-waits.prepared_ok or run-waits.prepared
     *
     * @param dir directory of the file
     * @param fileName name of the file
     * @return true if the file is accepted
     */
    @Override
    public boolean accept(File dir, String fileName)
    {
        PssOracleFpLoggers.mainLogger.finer("dir=" + dir + "," + "fileName=" + fileName);
        boolean out = false;
        if (fileName.startsWith(filePref) && fileName.endsWith(fileSuffix))
        {
            //check if a file name prepared_ok exists with the file name prefix
            String nameWithoutSuffix = fileName.substring(0, fileName.length() - fileSuffix.length());
            String prepareStampFileName = nameWithoutSuffix + ".prepared_ok";
            File stampFile = new File(dir, prepareStampFileName);
            // This is the inverse of PrepareFileFilter: a file passes only while it has not yet
            // been stamped as prepared.
            if (!stampFile.exists())
            {
                out = true;
            }
        }
        return out;
    }
}

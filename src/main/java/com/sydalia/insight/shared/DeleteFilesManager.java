package com.sydalia.insight.shared;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.shared.stc.StcConstants;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeleteFilesManager
{
    /**
     * Takes the digits between the last underscore and a dot, for example 1700 from
     * "data_1700.txt"; a name without digits there gives an empty group, and Long.valueOf fails on
     * it.
     */
    private Pattern filePattern = Pattern.compile(".*_([\\d]*)\\.");
    private Pattern stsPattern = StcConstants.STC_FILENAME_PATTERN; 
    /**
     * Values callers pass as type; any value other than stsType is handled with filePattern.
     */
    public final int stsType = 1;  
    public final int loadType = 2; 
    
    private static final DeleteFilesManager deleteFileMgr = new DeleteFilesManager();

    private DeleteFilesManager() { }

    private HashSet<String> deletedFilesSet = new HashSet<String>();

       public static synchronized DeleteFilesManager getInstance()
       {
           return deleteFileMgr;
       }

    /**
     * Deletes the files in the given folder whose timestamp (taken from the file name
     * with a regular expression) is older than the newest TSToKeep timestamps.
     *
     * @param folderPath
     * @param TSToKeep
     * @param type
     * @return the names of the deleted files, or null if a file could not be deleted
     */
    public HashSet<String> deleteFilesOlderThenTS(String folderPath, int TSToKeep,
                                       int type)
    {
        // The set is shared by every call on the singleton, so a caller keeping the result sees it
        // cleared and refilled by the next call.
        deletedFilesSet.clear();
        File folderToDeleteFrom = new File(folderPath);
        String[] fileNames = folderToDeleteFrom.list();
        // A path that is not a readable folder gives null from list, and an empty set is returned.
        if (fileNames == null)
            return deletedFilesSet;
        //the map contain as a key the ts and value null. the map sort by keys automatically
        TreeMap<Long, Long> tss = new TreeMap<Long, Long>();
        for (int i=0; i<fileNames.length; i++)
        {
            String name = fileNames[i];
            Matcher m;
            if (type == stsType)
                m = stsPattern.matcher(name);
            else
                m = filePattern.matcher(name);          
            try{
                if (m.lookingAt()) 
                {
                Long fileTs;
                    if (type == stsType)
                    fileTs = Long.valueOf(m.group(3));
                    else
                    fileTs = Long.valueOf (m.group(1));
                // A TreeMap is used only as a sorted set of timestamps, so several files with the
                // same timestamp count as one.
                tss.put(fileTs, null);
                }
            }
            catch (Exception e)
            {
                // A name that matches but whose group is not a number is logged and skipped, so it
                // takes no part in picking the kept timestamps.
                PsiLog.logError(new PsiLogMsg("3010518", folderPath), e);
            }
        }
        Long nTS = new Long(0);

        //TSToKeep = how many of the newest ts's to keep; nTS ends up as the oldest of the kept ones
        for(int i = 0; i < TSToKeep && tss.size() != 0; i++)
        {
            // After the loop nTS is the oldest kept timestamp; with timestamps 10, 20, 30 and
            // TSToKeep 2 it is 20, and only files stamped before 20 are deleted.
            nTS = tss.lastKey();
            tss.remove(nTS);
        }

        File[] files;

        //list only the files older than nTS
        if (nTS != 0) {
            // With nTS zero, from TSToKeep 0 or no matching names, every timestamped file in the
            // folder is listed for deletion.
            FilenameFilter fileFilter = new FileOlderThanFilter(nTS.longValue(), type);
            files = folderToDeleteFrom.listFiles(fileFilter);
        }
        else {
            // no timestamp to keep then list all timestamped files
            files = folderToDeleteFrom.listFiles(new FileOlderThanFilter(Long.MAX_VALUE, type));
        }

        if (files == null)
            return deletedFilesSet;

        for (int i =0; i < files.length; i++)
        {
            File f =  files[i];
            if (f.exists())
            {
                // Subfolders are never deleted.
                if (f.isFile())
                {
                    boolean isDeleted = f.delete();

                    if (!isDeleted)
                    {
                        PsiLog.logWarning(new PsiLogMsg("3010518", f.getPath()));

                    // Stops at the first file that fails to delete; files already removed stay
                    // removed and are not reported.
                    return null;
                }
               deletedFilesSet.add(f.getName());
            }
         }
        }
        return deletedFilesSet;

    }
    
    public class FileOlderThanFilter implements FilenameFilter
    {
        private long olderThanTime;
        private int type;
        
        public FileOlderThanFilter(long olderThanTime, int type)
        {
            this.olderThanTime = olderThanTime;
            this.type = type;
        }
        
        /**
         * Names that do not match the pattern or fail to parse are kept, never passed to deletion.
         */
        public boolean accept(File dir, String name) 
        {
            Matcher m;
            
            if (type == stsType)
                m = stsPattern.matcher(name);
            else
                m = filePattern.matcher(name); 
            
            try
            {
                if (m.lookingAt() == false)
                    return false;
                
                long fileTs;
                
                if (type == stsType)
                    fileTs = Long.valueOf (m.group(3));
                else
                    fileTs = Long.valueOf (m.group(1));
                
                // Strictly older only: files stamped equal to the oldest kept timestamp are kept.
                if (fileTs >= olderThanTime)
                    return false;
                
                return true;
            }
            catch (Exception e)
            {
                return false;
            }
        }
    }
}

/*
 * Cleans up STC input files before a processing run. The constructor first prunes the previous-run
 * folder so that only files from the newest configured number of timeslices remain. It then builds
 * two lookups from the environments listed by StcSingleton: each environment's last processed
 * timeslice, read from its timeslice file, and each instance's list of environments.
 * DeleteRelevantFiles uses both lookups to decide, for each .ssa/.sok file in the input folder,
 * whether to copy it to the previous-run folder, delete it, or leave it. File names are parsed
 * with StcConstants.STC_FILENAME_PATTERN, where group 2 is the instance id and group 3 the
 * timeslice.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.shared.FileCopy;
import com.sydalia.insight.shared.RegExFilenameFilter;
import com.sydalia.insight.shared.stc.StcConstants;
import com.sydalia.insight.tac.TacTimeSlicesCoordinator;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;

public class StcDeleteFilesManager {

    /**
     * Env id to Integer last timeslice, filled by CreateEnvTsMap in the constructor.
     */
    HashMap stcEnvTs;
    HashMap tacEnvTs;
    /**
     * Instance id to a List of env ids, filled by CreateInstanceEnvsMap in the constructor.
     */
    HashMap stcInstanceEnvs;
    HashMap tacInstanceEnvs;
    /**
     * Read once when the class loads, with the shown relative paths as defaults; they are used as
     * plain prefixes, so each needs its trailing separator.
     */
    static String stcPath = Env.get("smartlink-input-files-path", "products/insight/FocalPoint/data_files/stc/");
    static String tacPath = Env.get("tac-input-files-path", "products/insight/FocalPoint/data_files/tac/");
    static String stcPreviousDestPath = Env.get("smartlink-previous-path", "products/insight/FocalPoint/data_files/stc/previous_run/");
    static String tacPreviousDestPath = Env.get("tac-previous-path", "products/insight/FocalPoint/data_files/tac/previous_run/");

    /**
     * Number of newest timeslices kept in the previous-run folder; it is set on each
     * deletePreviouseFiles call.
     */
    int previousDeleteTSThreshhold;
	
	StcDeleteFilesManager() {
	    try {
	        // Pruning runs before this run's files are copied in, so files copied below are not
	        // removed in the same run.
	        deletePreviouseFiles(stcPreviousDestPath);
    	            
    		// map each instance to the envs it belongs to
    		List envs = StcSingleton.getStcEnvsList();
            stcEnvTs = CreateEnvTsMap(envs);
    		stcInstanceEnvs = CreateInstanceEnvsMap(envs);
    	    DeleteRelevantFiles(stcPath, "ssa", "sok", stcInstanceEnvs, stcEnvTs, stcPreviousDestPath);
    	} catch (Exception e) {
    	    PsiLog.logError(new PsiLogMsg("3010478"), e);
        }	
		
		
	}
	
	/**
	 * Inverts the env-to-instances configuration, so an instance shared by several envs lists each
	 * of them in env list order. Example: env A with instances 1 and 2 and env B with instance 2
	 * give 1 -> [A] and 2 -> [A, B].
	 */
	HashMap CreateInstanceEnvsMap(List envs) {
		HashMap InstanceEnvs = new HashMap(); 

		Iterator it = envs.iterator();

		for ( ; it.hasNext() ; ) {
			String envId = (String) it.next();
			
            Set instances = StcSingleton.getInstances(envId).keySet();
			Iterator insIt = instances.iterator();
			for (; insIt.hasNext();  ) {
				String instanceId = (String) insIt.next();
				if (!InstanceEnvs.containsKey(instanceId)) {
					InstanceEnvs.put(instanceId, new ArrayList());
				}

				List envsList = (List) InstanceEnvs.get(instanceId);
				envsList.add(envId);
			}
		}	    
		return InstanceEnvs;
	}
	
	/**
	 * Keeps the files of the newest previousDeleteTSThreshhold distinct timeslices in
	 * previousDestPath and deletes matching files with any older timeslice. The TreeMap serves
	 * only as a sorted set of timeslices.
	 */
	private void deletePreviouseFiles(String previousDestPath) {
        
        previousDeleteTSThreshhold = Env.get("smartlink-previous-delete-ts", EnvDefaults.STC_PREVIOUS_FILES_DELETE_TS);
        
        File prevDir = new File(previousDestPath);
        // if it doesn't exist - create it
        if (!prevDir.exists()) {
            prevDir.mkdirs();
        }
        
        String[] fileNames = prevDir.list();
        TreeMap<Long, Object> tss = new TreeMap<Long, Object>();
        for (String name : fileNames) {
            Matcher m = StcConstants.STC_FILENAME_PATTERN.matcher(name);
            
            try {
                // Names that do not match the pattern add no timeslice here, and the filter below
                // never accepts them either.
                if (m.lookingAt()) {
                    Long fileTs = Long.valueOf(m.group(3));
                    tss.put(fileTs, null);
                }
            } catch (Exception e) {
                PsiLog.logError(new PsiLogMsg("3010481"), new Exception());
            }
        }
        
        // keep the newest timeslices, delete files older than the last one kept
        Long nTS = new Long(0);
        // Removes the largest keys one at a time, so nTS ends as the oldest kept timeslice.
        // Example: threshold 3 and timeslices 100, 200, 300, 400 leave nTS = 200, so only files at
        // 100 are deleted. With fewer timeslices than the threshold, nTS is the oldest one and
        // nothing is older; with a threshold of 0, nTS stays 0.
        for (int i = 0; i < previousDeleteTSThreshhold; i++) {
            if (tss.size() == 0) {
                break;
            }
            nTS = tss.lastKey();
            tss.remove(nTS);
        }

        FilenameFilter fileFilter = new FileOlderThanFilter(nTS);
        File[] files = prevDir.listFiles(fileFilter);
        
        // listFiles returns null when the folder cannot be listed.
        if (files == null) {
            return;
        }
        
        for (File f : files) {
            f.delete();
        }
        
    }

    /**
     * Reads each env's last timeslice from PsiConstants.ETC_DIR + envId + "tsTimeFile.dat" through
     * TacTimeSlicesCoordinator and stores it as an Integer keyed by env id.
     */
    HashMap CreateEnvTsMap(List envs) 
    {
    	HashMap envTs = new HashMap();
    	
		Iterator it = envs.iterator();

		for ( ; it.hasNext() ; ) 
		{
			String envId = (String) it.next();
			String tscFileName = PsiConstants.ETC_DIR + envId + "tsTimeFile.dat";
			TacTimeSlicesCoordinator TSC = new TacTimeSlicesCoordinator(tscFileName);
			envTs.put(envId,new Integer(TSC.getLastTimeSlice()));
		}
    	
    	return envTs;		
    }
	    
    /**
     * For each .ssa/.sok file: unknown instance -> delete; timeslice at or before the last timeslice
     * of every env of the instance -> copy to previous_run, then delete; otherwise keep.
     */
    void DeleteRelevantFiles(String path, String fileSuffix1, String fileSuffix2, HashMap InstanceEnvs, HashMap envTs, String stcPreviousDestPath) throws IOException
	{
        File stcPreviousDestPathFile = new File(stcPreviousDestPath);
        // if it doesn't exist - create it
        if (!stcPreviousDestPathFile.exists()) {
            stcPreviousDestPathFile.mkdirs();
        }
        
		// Accepts names ending in .fileSuffix1 or .fileSuffix2; the constructor passes ssa and
		// sok.
		File[] filesList = new File(path).listFiles(new RegExFilenameFilter("(.*\\." + fileSuffix1 + ")|(.*\\." + fileSuffix2 + ")"));
		
		for (int i = 0 ; i < filesList.length ; i++)
		{
		    try {
                Matcher filenameMatcher = StcConstants.STC_FILENAME_PATTERN.matcher(filesList[i].getName());
                // skip files that don't match the STC name pattern
                if (filenameMatcher.lookingAt()) {
                    String InstanceId = filenameMatcher.group(2);
                    int ts = Integer.valueOf(filenameMatcher.group(3));
        			
        			if (!InstanceEnvs.containsKey(InstanceId))
        			{
        				// Instance ID does not exist in configuration file - No matter what timestamp it has, it should be deleted
        				DeleteFiles(filesList[i].getPath(),null);
        				                    				
        				PsiLog.logWarning(new PsiLogMsg("3010479", filesList[i].getName()));
        			}
        			else
        			{
        				// Check every env of the instance
        				List instanceEnvsList = (List) InstanceEnvs.get(InstanceId);
    					// isFileNeeded means some env has not yet reached ts; isFileHandledAtAll
    					// means some env is at or past ts. Example: envs at 300 and 500 with ts
    					// 400 set both flags, so the file is copied and kept. With ts 200, only
    					// the second flag is set, so the file is copied and then deleted.
    					boolean isFileNeeded = false;
    					boolean isFileHandledAtAll = false;
                        
    					Iterator it = instanceEnvsList.iterator();
    					// Every env listed for the instance is compared; the file is kept while any
    					// env has not yet reached its timeslice.
    					while (it.hasNext()) {
    							String envId = (String) it.next();
    							Integer envTimeslice = (Integer) envTs.get(envId);
    							if (envTimeslice.intValue() < ts)
    							{
    								isFileNeeded = true;
    							}
    							else
    							{
    								isFileHandledAtAll = true;
    							}
    					}
        				
    					// The copy comes before the delete, so a handled file reaches previous_run
    					// before it leaves the input folder.
    					if (isFileHandledAtAll){
    					    FileCopy.copy(filesList[i].getPath(), stcPreviousDestPath + filesList[i].getName());
    					}
    					
        				if (!isFileNeeded)
        				{
        							DeleteFiles(filesList[i].getPath(),null);
        				}
        			}
                }
		    } catch (Exception e) {
		        // ignore
		    }
		}
	}
    
	/**
	 * Deletes fileName if present. Then, for each non-null postfix, it deletes the sibling whose
	 * name replaces the last postfix.length() characters of fileName with that postfix. Example:
	 * "x.ssa" with "sok" gives "x.sok". With null postfixes, only the main file is handled.
	 */
	private void DeleteFiles(String fileName, String[] additionalPosfixs) throws IOException {

		// first delete the main file
		File file = new File(fileName);
		
        if (file.exists()) {
            file.delete();
        }
		
		if (additionalPosfixs == null)
		{
			return;
		}
		
		// next, delete all additional files
		
		for (int i = 0; i < additionalPosfixs.length; i++) 
		{
			String posfix = additionalPosfixs[i];
			
			if (posfix != null) 
			{
				file = new File(fileName.substring(0,fileName.length() - posfix.length()) + posfix);

	            if (file.exists()) {
					file.delete();
	            }
			}
		}
		
	}

	

    /**
     * Accepts only names that match the STC pattern and whose group-3 timeslice is strictly less
     * than olderThanTime. Unmatched or unparsable names are rejected, so deletion is limited to
     * recognized files. As a non-static inner class, it needs an enclosing StcDeleteFilesManager
     * instance.
     */
    public class FileOlderThanFilter implements FilenameFilter {
        private long olderThanTime;

        public FileOlderThanFilter(long olderThanTime) {
            this.olderThanTime = olderThanTime;
        }
        
        @Override
        public boolean accept(File dir, String name) {
            Matcher m = StcConstants.STC_FILENAME_PATTERN.matcher(name);
            
            try {
                if (!m.lookingAt()) {
                    // file is not of a recognized pattern - return false
                    return false;
                }
                
                long fileTs = Long.parseLong(m.group(3));
                
                if (fileTs >= olderThanTime) {
                    return false;
                }
                
            } catch (Exception e) {
                // can't recognize the timestamp -> do not accept!
                return false;
            }
            
            return true;
        }
        

    }

}

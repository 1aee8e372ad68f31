/*
 * Runs one environment's processing loop for as long as the focal controller reports itself up.
 * Each cycle it sleeps until the next timer slot, finds the oldest time slice among the expected
 * input files and waits for that slice's files to appear. It then hands tac files (list index 0)
 * to TacCe.runAlgo and fwr files (index 1) to a task pool as Fwr2FileTask jobs. The last handled
 * slice is persisted through TacTimeSlicesCoordinator and decides whether a slice is new or stale.
 * Empty .xip marker files keep an fwr file from being queued twice, and leftover markers are
 * removed at startup.
 */
package com.sydalia.insight.tac;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.loading.fwr2.Fwr2FileTask;
import com.sydalia.insight.shared.FileCopy;
import com.sydalia.insight.shared.InsightTimer;
import com.sydalia.shared.util.taskpools.TaskPoolFactory;
import com.sydalia.shared.util.taskpools.TaskPoolInterface;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class TacThread extends Thread
{
	private final String TAC_THREAD_NAME = "TacThread";
	private int oldestTsFromInputFiles;
	private String tscFileName;
	private String inputFilesPath;
	private String errorFilesPath;
	private String previousFilePath; // for backup.
	private TacCe tacCe;
	private int environmentNumber;
	private TaskPoolInterface tpFileProcessing = null;
	private TaskPoolFactory tpFactory = null;
	/**
	 * Static, so it is read once when the class loads; changing the setting later has no effect on
	 * running threads.
	 */
	private static boolean isEnablePrevious = Env.get("tac.previous-enable", true);
	
	
	// CTOR
	public TacThread(int environmentNumber) throws  Exception
	{
		this.environmentNumber = environmentNumber;
		this.tacCe=new TacCe(environmentNumber);
      
	    inputFilesPath=Env.get("tac-input-files-path","products/insight/FocalPoint/data_files/tac/");
	    errorFilesPath=Env.get("error-files-path","products/insight/FocalPoint/data_files/error/");
	    previousFilePath=Env.get("tac-previous-path","products/insight/FocalPoint/data_files/tac/previous_run/");
	    // The environment number is part of the file name, so each environment persists its own
	    // last-processed slice.
	    tscFileName=PsiConstants.ETC_DIR+environmentNumber+"tsTimeFile.dat";
	    tpFactory = new TaskPoolFactory("IS");
        // The pool is started here, so fwr tasks can be queued from the first run onward.
        tpFileProcessing = tpFactory.loadFromRegistry("tac-file-processing");
        tpFileProcessing.start();
	}
	
	@Override
	public void run()
	{
		boolean isFirstRun = true;
		
		// Read defaults, which maybe overridden in run-time
	    long baseTime = Env.get("tac-base-time", 15 * 60 * 1000);
	    long deltaTime = Env.get("tac-delta-time", 7 * 60 * 1000);
	    long timeBetweenRetries = Env.get("tac-time-between-retries", EnvDefaults.TAC_TIME_BETWEEB_RETRIES);
	    int  retriesNum = Env.get("tac-retries-num", EnvDefaults.TAC_RETRIES_NUM);
	    int extraTimeToWait = Env.get("tac-time-to-wait-for-files-sec", 25 * 60);
	    long timeToSleep = 0;
        
        // Check if we have an STC to which are connected.
        boolean isConnectedToSTC = TacSingleton.getConnectedStcEnvId(environmentNumber).length() > 0;
        if (isConnectedToSTC == true)
        {
        	deltaTime = Env.get("tac-tux-delta-time", 4 * 60 * 1000);
        	extraTimeToWait = Env.get("tac-tux-time-to-wait-for-files-sec", EnvDefaults.TAC_TUX_TIME_TO_WAIT_FOR_FILES_SEC);
        }
        
        setName(TAC_THREAD_NAME);
		
		TacTimeSlicesCoordinator TSC = new TacTimeSlicesCoordinator(tscFileName);
		WaitForInputThread waitForInput = null;
		ArrayList fileNames[] = null;

		ArrayList instancesList = TacSingleton.getExpectedFiles(environmentNumber);
		//  Make sure we have no orphan XIP files at startup.
		delete_environment_files(inputFilesPath, instancesList, "xip"); 
		
		
		
		while(Controller.getInstance().isFocalUp())
		{
			try
			{
			    // Set anonymous timer value with current values
				InsightTimer timer = new InsightTimer(baseTime, deltaTime, timeBetweenRetries, retriesNum);
				
				// At first loop iteration, we want to run asynchronically,
				// so we'll wait timer delta until we start to run Tac.
				if (isFirstRun == true)
				{
					isFirstRun = false;
					timeToSleep = timer.getNextTimingDelta();
					// if the next timing point is too close, wait another base interval.
					if (timeToSleep < deltaTime - 2 * 60 * 1000)
						timeToSleep += baseTime;
					PsiLog.logDebug(PsiConstants.PSI_TAC_DBG, "TAC first run will be at I3 Time: " + PsDateFormat.format(I3Time.getTime() + timeToSleep));
					Thread.sleep(timeToSleep);
				}
				
				// While TAC is disabled, any data the CE holds is discarded every cycle, so
				// re-enabling starts with an empty CE.
				if (Controller.getInstance().isComponentEnaled("TAC") == false) // TAC component is disabled.
				{
					tacCe.clearSavedData(); 
					timeToSleep = timer.getNextTimingDelta();
					PsiLog.logDebug(PsiConstants.PSI_TAC_DBG, "TAC next run will be at I3 Time: " + PsDateFormat.format(I3Time.getTime() + timeToSleep));
					Thread.sleep(timeToSleep);
					continue;
				}

				instancesList = TacSingleton.getExpectedFiles(environmentNumber);			
				OldestTimeSlice oldestTimeSlice = new OldestTimeSlice(inputFilesPath,instancesList,".tok","xok", "xip"); // Build Object of Oldest Time Slice
				// A result of 0 means no matching input file was found.
				oldestTsFromInputFiles =oldestTimeSlice.olderstTimeSliceFound();
				
				// No input files found at all, check if we have any data in CE and if data is too old,
				// push it to destination.
				if (oldestTsFromInputFiles == 0)
				{
					int now = (int)(I3Time.getTime()/1000);
	                // This assignment makes the catch block, if reached, push the stored slice
	                // past the current one.
	                oldestTsFromInputFiles = TSC.getLastTimeSlice();
	                // Held data is flushed only when nothing new has arrived for longer than the
	                // keep-in-memory limit. The `continue` skips the sleep, so the loop restarts
	                // at once.
	                if (now - TSC.getLastTimeSlice() > Env.get("tac-time-to-keep-records-in-memory-sec", EnvDefaults.TAC_TIME_TO_KEEP_RECORDS_IN_MEMORY_SEC) && tacCe.isThereSavedData())
	            	{
	                	// It's time to flush
	                	LoadingStatus loadingStatus = tacCe.flushSavedData(); 
	        			TacFileUtils.createStampFiles(loadingStatus);
	        			tacCe.clearSavedData();
	        			continue;
	            	}
					
					timeToSleep = timer.getNextTimingDelta();
					PsiLog.logDebug(PsiConstants.PSI_TAC_DBG, "TAC next run will be at I3 Time: " + PsDateFormat.format(I3Time.getTime() + timeToSleep));
					Thread.sleep(timeToSleep);
					continue;
				}
					
				// Index 0 holds the tac file names and index 1 the fwr file names expected for
				// this slice.
				fileNames = TacFileUtils.buildFileNames(instancesList,oldestTsFromInputFiles);
				int currentTime = (int)(I3Time.getTime()/1000);

				// If CE has data pending and the oldest file is too old by this time, flush Time Slices.
				// ComputationEngine will create new time slices from this point onwards.
                if(tacCe.isThereSavedData() && oldestTsFromInputFiles>TSC.getLastTimeSlice() + 900)
                {
    				LoadingStatus loadingStatus = tacCe.flushSavedData(); 
        			TacFileUtils.createStampFiles(loadingStatus);
                	tacCe.clearSavedData();
                }
				
				// If files exists and are not too old.
				if(oldestTsFromInputFiles > TSC.getLastTimeSlice() && (currentTime - oldestTsFromInputFiles) <
				   Env.get("tac-time-to-load-files-sec", Integer.MAX_VALUE))
				{
				    // Decide how long to wait until the files really show up
					int timeToWaitForFiles = Math.max(extraTimeToWait-(currentTime - oldestTsFromInputFiles),0); 
					waitForInput = new WaitForInputThread(inputFilesPath,fileNames,timeToWaitForFiles);
			        if (PsiLog.idDebug(PsiConstants.PSI_TAC_DBG) == true)
			        {
						String message = System.getProperty("line.separator") + "Tac expects the following files" + System.getProperty("line.separator");
						for (int i = 0; i < fileNames[0].size(); i++)
						{
							message += fileNames[0].get(i) + System.getProperty("line.separator");
						}
						for (int i = 0; i < fileNames[1].size(); i++)
						{
							message += fileNames[1].get(i) + System.getProperty("line.separator");
						}
						PsiLog.logDebug(PsiConstants.PSI_TAC_DBG,message);
						PsiLog.logDebug(PsiConstants.PSI_TAC_DBG,"Tac will wait " + timeToWaitForFiles + " seconds for files to arrive");
					}
					// run() is called directly, so polling happens on this thread and blocks the
					// loop. WaitForInputThread checks every 2 seconds, doing wait/2 + 1 checks at
					// most.
					waitForInput.run();
					ArrayList[] foundedFiles = waitForInput.getFoundedFilesList();
					
					
					// Copy new files to previous
					if (isEnablePrevious == true)
					{
						// The previous-run directory is cleared of matching .tac/xml files first,
						// so it keeps only the latest batch. Clearing stops at the first file that
						// cannot be deleted.
						deletePrevious(previousFilePath, instancesList, ".tac", "xml"); // Delete Previous Processed Files.
						copyToPrevious(inputFilesPath, previousFilePath, TacFileUtils.replaceStampFileWiteReal(foundedFiles[0]));
						copyToPrevious(inputFilesPath, previousFilePath, TacFileUtils.replaceStampFileWiteReal(foundedFiles[1]));
					}

					if (foundedFiles[0].size() > 0 || foundedFiles[1].size() > 0 )
					{
				        	if (PsiLog.idDebug(PsiConstants.PSI_TAC_DBG))
						{
							String message = System.getProperty("line.separator") + "Tac got the following files" + System.getProperty("line.separator");
							for (int i = 0; i < foundedFiles[0].size(); i++)
							{
								message += foundedFiles[0].get(i) + System.getProperty("line.separator");
							}
							for (int i = 0; i < foundedFiles[1].size(); i++)
							{
								message += foundedFiles[1].get(i) + System.getProperty("line.separator");
							}
							PsiLog.logDebug(PsiConstants.PSI_TAC_DBG,message);
							PsiLog.logDebug(PsiConstants.PSI_TAC_DBG,"Start working on data");
					        }
					       
					       if (foundedFiles[1].size() >0)
					       {
							// Each found fwr file is queued at most once: it goes to the pool only
							// if this call created its .xip marker.
							Iterator it = foundedFiles[1].iterator();
							while (it.hasNext()) {
								File file = new File(inputFilesPath+(String)it.next());
								if (checkCreateInProcessFile(file)) {
									 tpFileProcessing.addTask(new Fwr2FileTask(file));
								}

							}
					       }
					        
					        if (foundedFiles[0].size() > 0)
					        {
       						TacAlgoStatus algoStatus = null;
   						// The algorithm gets the real data file names, with stamp-file names
   						// replaced, plus the slice timestamp.
   						algoStatus = tacCe.runAlgo(TacFileUtils.replaceStampFileWiteReal(foundedFiles[0]), oldestTsFromInputFiles);
   						TacFileUtils.deleteFiles(inputFilesPath,errorFilesPath,foundedFiles[0],algoStatus.filesStatus); // only delete files that algo treated
   						// Update Front End's files status.
   						TacFileUtils.createStampFiles(algoStatus.frontEndFileStatus);
   						TacFileUtils.createStampFiles(algoStatus.backEndFileStatus);
					        }
					
						// Stored only when at least one file was found. If nothing arrived, the
						// same slice is tried again on the next cycle.
						TSC.setLastTimeSlice(oldestTsFromInputFiles);
					}
				}
				else // Do we have to wait for expected files or can we clean it up?
				{
					// A stale or already-handled slice: a wait of 0 gives exactly one existence
					// check. Whatever is present is logged as old, fwr files are still queued, and
					// tac files are deleted without running the algorithm.
					waitForInput = new WaitForInputThread(inputFilesPath,fileNames,0);
					waitForInput.run();
					ArrayList[] foundedFiles = waitForInput.getFoundedFilesList();
					PsiLog.logWarning("3010325",getOldFilesNames(foundedFiles));
			       if (foundedFiles[1].size() >0)
			       {
					Iterator it = foundedFiles[1].iterator();
					while (it.hasNext()) {
						File file = new File(inputFilesPath+(String)it.next());
						if (checkCreateInProcessFile(file)) {
							 tpFileProcessing.addTask(new Fwr2FileTask(file));
						}

					}
			       }
						TacFileUtils.deleteFiles(inputFilesPath, null,foundedFiles[0],null);
				}
			} // try
			catch (Throwable e)
			{
				PsiLog.logError("3010326", e);
				// On any failure the CE data is dropped and the stored slice is set one second
				// past the failing one. The next cycle then sees that slice as old and cleans its
				// files up instead of retrying them.
				if (oldestTsFromInputFiles != 0)
				{
					tacCe.clearSavedData();
					TSC.setLastTimeSlice(oldestTsFromInputFiles + 1);
				}
			}
		}
		
	} // void run
	
	/**
	 * In debug mode this lists full names. Otherwise the text from the last '_' up to the last
	 * four characters is masked, so "abc_1300000000.tac" is listed as "abc_<TS>.tac". The final ",
	 * " is replaced by ".".
	 */
	private String getOldFilesNames(ArrayList[] foundedFiles)
	{
				String oldFilesNames = "";
				String fileNameString = "";
				for(int i=0;i <foundedFiles[0].size();i++)
				{
					fileNameString = (String) foundedFiles[0].get(i);
					if (PsiLog.idDebug(PsiConstants.PSI_TAC_DBG) == true)
					{
						oldFilesNames += fileNameString + ", ";
					}
					else
					{
						oldFilesNames += 	(fileNameString.substring(0,fileNameString.lastIndexOf("_"))) +
						"_<TS>" + (fileNameString.substring(fileNameString.length()-4,fileNameString.length())) + ", ";
					}
				}
				for(int i=0;i <foundedFiles[1].size();i++)
				{
					fileNameString = (String) foundedFiles[1].get(i);
					if (PsiLog.idDebug(PsiConstants.PSI_TAC_DBG) == true)
					{
						oldFilesNames += fileNameString + ", ";
					}
					else
					{
						oldFilesNames +=	(fileNameString.substring(0,fileNameString.lastIndexOf("_"))) +
						"_<TS>" + (fileNameString.substring(fileNameString.length()-4,fileNameString.length())) + ", ";
					}
				}
				oldFilesNames = oldFilesNames.substring(0,oldFilesNames.length()-2) + ".";
				return oldFilesNames;
	}
	
	public void deletePrevious(String lookUpPath,ArrayList starter,String ender1, String ender2 )// delete the previous-run files before copying new files
	{
		File lookUpDir = new File(lookUpPath);
		
		if (!lookUpDir.isDirectory()) // nothing to delete if the directory doesn't exist
			return;
		
		// Only files whose names match one of the instance prefixes and one of the two endings are
		// removed.
		File[] filesList = lookUpDir.listFiles(new TacFilenameFilter(starter,ender1,ender2));
		for (int i=0; i< filesList.length; i++)
		{
			boolean ans = filesList[i].delete();
			if(!ans)
			{
				PsiLog.logDebug(PsiConstants.PSI_TAC_DBG,"Unable to delete " + filesList[i].toString() + "from previous-run directory");
				return;
			}
		 
		}
	}
	public void copyToPrevious(String sourcePath,String targetPath,ArrayList fileNames) 
	{
		// Copy failures do not stop the loop. Failed names are collected and logged together with
		// only the last exception seen.
		ArrayList failedList = new ArrayList();
		Exception e1=null;
		File lookUpDir = new File(targetPath);
		if (!lookUpDir.isDirectory()) // checking if exists: if not- create one
		{
			// mkdirs creates any missing parent directories as well; if creation fails, nothing is
			// copied.
			boolean ans = lookUpDir.mkdirs();
			if (!ans)
			{
				PsiLog.logDebug(PsiConstants.PSI_TAC_DBG,"Unable to create previous-run directory");
				return;
			}
		}
		for (int i=0;i<fileNames.size();i++)
		{
			try
			{
				FileCopy.copy(new String(sourcePath+ (String)fileNames.get(i)),new String(targetPath+ (String)fileNames.get(i)));
			}
			catch (Exception e) 
			{ 
				failedList.add(fileNames.get(i));
				e1 = e;
			} 
		
		}
	  
		if(failedList.size()>0)
		{
			String failedNames= new String("");
			   for(int i=0;i<failedList.size();i++)
			   {
			  	   failedNames += failedList.get(i) + "\n";
			   }       
			PsiLog.logDebug(PsiConstants.PSI_TAC_DBG, "Could not copy to previous:" + failedNames ,e1);
		}
	}

	private void delete_environment_files(String lookUpPath,ArrayList starter,String ender )
	{
		File lookUpDir = new File(lookUpPath);
		// The single ending is passed for both filter endings, so only files with that one ending
		// match.
		File[] filesList = lookUpDir.listFiles(new TacFilenameFilter(starter,ender,ender));
		if (filesList == null) // directory doesn't exist or can't be read
			return;
		for (int i=0; i< filesList.length; i++)
		{
			boolean ans = filesList[i].delete();
			if(!ans)
			{
				PsiLog.logDebug(PsiConstants.PSI_TAC_DBG,"Unable to delete " + filesList[i].toString()); 
				return;
			}
		}
	}
	
    public boolean checkCreateInProcessFile(File f) throws IOException
    {
    	// The extension after the last '.' is replaced, so ".../a_1.fwr" maps to ".../a_1.xip".
    	// The method returns true only when this call created the marker.
    	String fileName=f.getPath().substring(0,f.getPath().lastIndexOf('.'))+"."+"xip";
    	File xipFile = new File(fileName);		
    	if (!xipFile.exists())
    	{
    		xipFile.createNewFile();
    		return true;
    	}
    	return false;
    }

}

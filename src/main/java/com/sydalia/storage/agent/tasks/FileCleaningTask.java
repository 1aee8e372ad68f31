/*
 * Runs as a RetryOnFailureTask that removes matching files from one instance's mapping folder
 * under the storage data folder, logging each outcome.
 */
package com.sydalia.storage.agent.tasks;

import com.sydalia.api.dataloader.inputmanagement.FilenameFilter;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.tasks.objects.FileCleaningTaskObject;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.File;

/*
 * Deletes the files in the instance's mapping directory whose names
 * contain the file name held by the task object.
 */
public class FileCleaningTask extends RetryOnFailureTask{
	

	private static LogServices logger=AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.FilesManager);
		

	public FileCleaningTask(TaskKey taskKey,long executionsInterval,FileCleaningTaskObject taskObject) 
	{
		super(taskKey,"Maintenance","Maintenance",executionsInterval,taskObject);
	}
	@Override
	public void executeTask() throws TaskRunningException 
	{
		
		FileCleaningTaskObject taskObject = (FileCleaningTaskObject) getTaskObject();
		// The name is cleaned with removeSpecialChars before matching, so it matches file names
		// that were built from the cleaned form.
		final String fileNameNoSpecialChars = FileUtil.removeSpecialChars(taskObject.getFileName());
		File mainDir= new File(Util.STORAGE_DATA_FOLDER+File.separator+taskObject.getInstanceName()+File.separator+"mapping");
		// A missing mapping folder is logged with its full path and ends the run without an
		// exception.
		if(!mainDir.exists())
		{
	    	logger.log(2, "7900600",new Object[]{Util.STORAGE_DATA_FOLDER+File.separator+taskObject.getInstanceName()+File.separator+"mapping"});
			return;
			
		}
		
		FilenameFilter filesfilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				
                // Matching is a substring test, so a short name can select several files in the
                // folder.
                return ( name.contains(fileNameNoSpecialChars));
			}
		};
		File fileList[] = mainDir.listFiles(filesfilter);
		for(int i=0; i< fileList.length; i++ ){
			// Each delete is logged by outcome, and a failed delete does not stop the loop from
			// trying the remaining files.
			if(fileList[i].delete())logger.log(3,  "7900172", new Object[]{fileList[i].getAbsolutePath()});
			else logger.log(2,  "7900173", new Object[]{fileList[i].getAbsolutePath()});
		
		}
		
		
		
	}
	
}

/*
 * Maintenance task that scans the storage data folder for entries whose names start with "UNIT_".
 * For each of these, it has FileUtil delete statistics files with one of six name prefixes, using
 * a cutoff of the current time minus INTERVAL_3_DAYS. Because it extends RetryOnFailureTask, any
 * TaskRunningException raised here leads to a retry scheduled after a failure rather than at the
 * regular interval.
 */
package com.sydalia.storage.agent.tasks;

import com.sydalia.api.dataloader.inputmanagement.FilenameFilter;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.tasks.objects.BasicTaskObject;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.File;

public class StatisticsFileCleaningTask extends RetryOnFailureTask {

	private static LogServices logger = AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.FilesManager);

	public StatisticsFileCleaningTask(TaskKey taskKey, long executionsInterval, BasicTaskObject taskObject){
		super(taskKey,  MAINTENANCE_TASK_GROUP, MAINTENANCE_TASK_TYPE, executionsInterval, taskObject);
	}

	public void executeTask() throws TaskRunningException{	

		File mainDir=new File(Util.STORAGE_DATA_FOLDER);
		// A missing folder is logged and the method returns normally, so the run counts as a
		// success.
		if(!mainDir.exists()){
			logger.log(2, "7900600", new Object[]{Util.STORAGE_DATA_FOLDER});
			return;
		}
		
		FilenameFilter filter=new FilenameFilter(){
			public boolean accept( File dir, String name ){
				return name.startsWith("UNIT_");
			}
		};

		File[] dirList=mainDir.listFiles(filter);
		for(int i=0;i<dirList.length;i++){
			FilenameFilter filesfilter = new FilenameFilter(){
				public boolean accept( File dir, String name ){
					return  name.startsWith("STDD_") || name.startsWith("STFD_") || name.startsWith("STSU_") || name.startsWith("STSD_") ||
					name.startsWith("STPA_") || name.startsWith("STRD_");
				}
			};
			
			// The cutoff is recomputed for each directory, so every UNIT_ entry is judged against
			// the time at which it is reached.
			FileUtil.DeleteFilesByDate(dirList[i], filesfilter, Util.getI3CurrenTime()-INTERVAL_3_DAYS,logger);
		}
	}
}

package com.sydalia.storage.agent.tasks;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.managers.TasksManager;
import com.sydalia.storage.agent.repository.ArraysDataRepositoryAPI;
import com.sydalia.storage.agent.repository.DataRepositoryManager;
import com.sydalia.storage.agent.repository.FilesDataRepositoryAPI;
import com.sydalia.storage.agent.repository.objects.Array;
import com.sydalia.storage.agent.repository.objects.ArrayId;
import com.sydalia.storage.agent.repository.objects.File;
import com.sydalia.storage.agent.repository.objects.FileId;
import com.sydalia.storage.agent.repository.objects.InstanceId;
import com.sydalia.storage.agent.tasks.objects.BasicTaskObject;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

/**
* File: 	 AgentStatisticsTask.java
* Description: this task will present agent internal statistics 
* Package: 	 com.sydalia.storage.agent.tasks
*/



/**
 * AgentStatisticsTask 
 * this task will present agent internal statistics
 */

public class AgentStatisticsTask extends RegularTask{

	/**
	 * Logs under the maintenance module, not per array, since the statistics span all arrays.
	 */
	private static LogServices logger	= AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.MaintenanceManager);

	/**
	 * @param 	taskKey	task key
	 * @param 	arrayTaskObject task object
	 */
	
	public AgentStatisticsTask(TaskKey taskKey, long executionsInterval, BasicTaskObject arrayTaskObject)
	{
		// Both names are "Maintenance"; the task object is unused by this task.
		super(taskKey, "Maintenance", "Maintenance", executionsInterval, arrayTaskObject);
	}
	
	/**
	 * 
	 * this task will present JVM memory status and agent data repository statistic and list of arrays
	 */
	@Override
	public void executeTask() throws TaskRunningException
	{		
		// Sections are appended in a fixed order so the logged report always reads JVM, files,
		// arrays, tasks.
		String output="";
		output += getJVMStatus();
		output += getFilesSummary();
		output += getArraysSummary();
		output += getTasksStatisticsSummary();
		
		// Logged at config level, so the report appears only when that level is enabled.
		logger.config("7900601", output.toString(), new Object[] {output.toString()});
	}
	
	/**
	 * 
	 * @return JVM maximum, allocated, used, free , total free memory statistics
	 */
	private String getJVMStatus()
	{
		String output="\nJVM Status:\n-----------\n";
		Runtime runtime = Runtime.getRuntime();
		NumberFormat format = NumberFormat.getInstance();
		// All figures below are divided by 1024, so they are printed in kilobytes, truncated.
		long maxMemory = runtime.maxMemory();
		long allocatedMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();
		output += "\nMax memory: "+format.format(maxMemory/1024);
		output += "\nAllocated memory: "+format.format(allocatedMemory/1024);
		// Used is allocated minus free, e.g. 512000 KB allocated and 112000 KB free gives 400000
		// KB used.
		output += "\nUsed memory: "+format.format((allocatedMemory-freeMemory)/1024);
		output += "\nFree memory: "+format.format(freeMemory/1024);
		// Adds heap not yet allocated to the current free memory, e.g. max 1048576, allocated
		// 524288, free 100000 gives 624288 KB.
		output += "\nTotal free memory: "+format.format((freeMemory+(maxMemory-allocatedMemory))/1024);
		return output;
	}
	
	/**
	 * 
	 * @return "Files list" and "Total Files" statistics that are written to log file
	 */
	private String getFilesSummary()
	{
		FilesDataRepositoryAPI repository = DataRepositoryManager.getFilesDataFacade();
		InstanceId instanceId;
		// An empty instance list still yields the header and "Total Files:0".
		List<InstanceId> instanceIds = repository.getInstanceIds();
		int filesCounter = 0;
		String output="\nFiles list:\n-----------\n";
		for ( Iterator<InstanceId> instancesIter = instanceIds.iterator(); instancesIter.hasNext(); ){
			 instanceId = instancesIter.next();
			 List<FileId> fileIds = repository.getFileIds(instanceId);
			 FileId fileId;
			 File file;
			 for ( Iterator<FileId> filesIter = fileIds.iterator(); filesIter.hasNext(); )
			 {
				 fileId = filesIter.next();
				 // Assumes every listed file id still resolves to a file; a null here would fail
				 // on toString.
				 file = repository.getFile(fileId);
				 output += "\t"+file.toString()+"\n";
				 filesCounter++;
			 }
		}
		output += "Total Files:"+filesCounter+"\n";
		return output;
	}
	
	/**
	 * 
	 * @return "Visible Arrays list" , "Total Visible Arrays" and "Sampled Arrays list" and "Total Sampled Arrays" statistics that are written to log file
	 */
	private String getArraysSummary()
	{
		ArraysDataRepositoryAPI repository = DataRepositoryManager.getArraysDataFacade();
		ArrayId arrayId;
		// Visible and sampled arrays are listed separately, each with its own count.
		List<ArrayId> arrayIds = repository.getVisibleArrayIds();
		int arrayCounter = 0;
		String output="\nVisible Arrays list:\n-----------\n";
		for ( Iterator<ArrayId> arraysIter = arrayIds.iterator(); arraysIter.hasNext(); ){
			 arrayId = arraysIter.next();
			 Array array = repository.getVisibleArray(arrayId);
			 output += "\t"+array.toString()+"\n";
			 arrayCounter++;
		}
		output += "Total Visible Arrays:"+arrayCounter+"\n";
		// Counter is reset so the sampled total does not include visible arrays.
		arrayCounter = 0;
		output+="\nSampled Arrays list:\n-----------\n";
		arrayIds = repository.getSampledArrayIds();
		for ( Iterator<ArrayId> arraysIter = arrayIds.iterator(); arraysIter.hasNext(); ){
			 arrayId = arraysIter.next();
			 // Sampled arrays are looked up through the visible array lookup, so each sampled id
			 // must also resolve there.
			 Array array = repository.getVisibleArray(arrayId);
			 output += "\t"+array.toString()+"\n";
			 arrayCounter++;
		}
		output += "Total Sampled Arrays:"+arrayCounter+"\n";
		return output;
	}
	
	/**
	 * 
	 * @return "Tasks Statistics" statistics that are written to log file
	 */
	private String getTasksStatisticsSummary()
	{
		String output="\nTasks Statistics:\n----------------\n";
		output+=TasksManager.getStatisticsFacade().getTasksStatisticsSummary();
		return output;
	}
	
}

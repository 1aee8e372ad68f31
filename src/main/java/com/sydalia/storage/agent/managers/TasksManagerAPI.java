/*
 * Contract for registering thread groups and tasks, controlling their scheduling by TaskKey,
 * managing MTS listeners, building keys for each task kind and deriving statistics keys. Since it
 * extends ManagerAPI and MTSListener, an implementation also takes part in the manager lifecycle
 * and receives task lifecycle callbacks.
 */
package com.sydalia.storage.agent.managers;

import com.sydalia.shared.multiThreads.mts.IllegalGroupOperationException;
import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.shared.multiThreads.mts.MTSListener;
import com.sydalia.storage.agent.repository.objects.ArrayId;
import com.sydalia.storage.agent.repository.objects.FileId;
import com.sydalia.storage.agent.repository.objects.InstanceId;
import com.sydalia.storage.agent.tasks.RegularTask;
import com.sydalia.storage.agent.tasks.TaskKey;

public  interface TasksManagerAPI extends ManagerAPI, MTSListener {

	public   void addGroup(String groupName, int threadsAllocation) throws IllegalGroupOperationException;

	/**
	 * With sampleOnStartup true, the task is resampled as soon as it is registered.
	 */
	public void addTask(RegularTask task,boolean sampleOnStartup) throws IllegalGroupOperationException, IllegalMTSOperationException;

	public void terminateTask(TaskKey taskKey) throws IllegalMTSOperationException;

	public void terminateAllTasks();

	public void reschedule(TaskKey taskKey) throws IllegalMTSOperationException;

	public void resample(TaskKey taskKey) throws IllegalMTSOperationException;

	public void pauseTask(TaskKey taskKey) throws IllegalMTSOperationException;

	public void resumeTask(TaskKey taskKey) throws IllegalMTSOperationException;

	public void pauseAllTasks() throws IllegalMTSOperationException;

	public void resumeAllTasks() throws IllegalMTSOperationException;

	/**
	 * Listeners passed here are attached to the underlying scheduler.
	 */
	public void addMTSListener(MTSListener listener);

	public void removeMTSListener(MTSListener listener);

	public RegularTask getTask(TaskKey taskKey);

	public TaskKey getTaskKeyForInstancesTask();

	public TaskKey getTaskKeyForFilesTask(InstanceId instanceId);

	public TaskKey getTaskKeyForMapperTask(FileId fileId);

	public TaskKey getTaskKeyForInventoryTask();

	public TaskKey getTaskKeyForDiscoveryTask();

	public TaskKey getTaskKeyForArrayConfigurationTask(ArrayId arrayId);

	public TaskKey getTaskKeyForArrayStatisticsTask(ArrayId arrayId);

	public TaskKey getTaskKeyForFileCleanerTask(FileId fileId);

	public TaskKey getTaskKeyForStatisticsFileCleanerTask();

	public TaskKey getTaskKeyForAgentStatisticsTask();

	 /**
	  * Though declared without public, this interface method is implicitly public like the others.
	  */
	 String getTaskStatisticsKeyForTask(RegularTask task);

	public void printAllTAsks();
	
	
}

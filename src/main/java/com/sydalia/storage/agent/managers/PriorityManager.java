/*
 * Decides which files of an instance need re-mapping and keeps the number of mapping tasks started
 * per instance under a registry limit, as a lazily created singleton. prioritizeInstanceFiles
 * rebuilds a per-instance candidate list from the repository's files using ConditionBooleans,
 * sorts it, and resample pops files from its head and resamples their mapper tasks, raising a
 * per-instance counter. As an MTS listener it receives mapper task events: RUN marks the file in
 * progress, while a return to the sleeping queue marks it Failed or Mapped, lowers the counter and
 * calls resample to fill the freed slot. Both maps are shared state keyed by instance and are read
 * and changed under a lock on the repository's instance object.
 */
package com.sydalia.storage.agent.managers;

import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.shared.multiThreads.mts.Task;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.ivp.IVPMessage;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.priority.objects.ConditionBooleans;
import com.sydalia.storage.agent.repository.DataRepositoryManager;
import com.sydalia.storage.agent.repository.FilesDataRepositoryAPI;
import com.sydalia.storage.agent.repository.objects.File;
import com.sydalia.storage.agent.repository.objects.FileId;
import com.sydalia.storage.agent.repository.objects.InstanceId;
import com.sydalia.storage.agent.tasks.MapperTask;
import com.sydalia.storage.agent.tasks.RegularTask;
import com.sydalia.storage.agent.tasks.TaskKey;
import com.sydalia.storage.agent.tasks.id.MapperTaskId;
import com.sydalia.storage.agent.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Class PriorityManager.
 */
public class PriorityManager implements PriorityManagerAPI {

	// the module logger
	private static LogServices logger = AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.PriorityManager);
	/** The instance. */
	private static PriorityManager instance = null;
	/**
	 * Candidate files per instance; replaced by a new list on each prioritization, sorted in place
	 * by runKPILogic and consumed from index 0 by resample.
	 */
	private Map<InstanceId, List<File>> priorityFileList;
	/**
	 * Count per instance of mapper tasks this manager has resampled and not yet seen return to the
	 * sleeping queue; raised by 1 on each successful resample and lowered by 1 when a task fails
	 * or finishes a run.
	 */
	private Map<InstanceId, Long> priorityMapperTaskUp;

	/**
	 * Gets the single instance of PriorityManager.
	 * 
	 * @return single instance of PriorityManager
	 */
	public synchronized static PriorityManagerAPI getInstance() {
		// The class lock of this synchronized static method makes concurrent first calls share one
		// object.
		if (instance == null)
			instance = new PriorityManager();
		return instance;
	}

	/**
	 * Instantiates a new priority manager.
	 */
	private PriorityManager() {
		// synchronizedMap makes each single get or put atomic, but get-then-put sequences still
		// depend on the instance lock taken by callers.
		priorityFileList = Collections.synchronizedMap(new HashMap<InstanceId, List<File>>());
		priorityMapperTaskUp = Collections.synchronizedMap(new HashMap<InstanceId, Long>());
	}

	@Override
	public void startup() throws Exception {
		logger.log(3,"7990000",new Object[] {"PriorityManager"});
	}

	@Override
	public void shutDown() {
		logger.log(3,"7990003",new Object[] {"PriorityManager"});
	}

	@Override
	public void refresh() {
	}

	@Override
	public void verify() {
	}

	/**
	 * MTS listener for lifecycle task notification, we have to know when tasks finished and reduce the amount of running of 'resample' to instance files idenfied in 'priorityFileList' queue.
	 * 
	 * @see com.sydalia.shared.multiThreads.mts.MTSListener#notifyLifeCycle(java.lang.Object, com.sydalia.shared.multiThreads.mts.Task, java.lang.String)
	 */
	@Override
	public void notifyLifeCycle(Object taskKeyObject, Task taskObject, String lifeCycle) {
		// Only mapper tasks change file status or counters; events for any other task type are
		// ignored.
		if (taskObject instanceof MapperTask)
			updateFileMappingStatus((MapperTask) taskObject, lifeCycle);
	}

	/**
	 * Method for update file with mapping status update. Invoked by notifyLifeCycle with and adapter of task
	 * 
	 * @param task
	 *            the task
	 * @param lifeCycle
	 *            the life cycle
	 */
	private void updateFileMappingStatus(MapperTask task, String lifeCycle) {
		// Mapper tasks are expected to carry a MapperTaskId, from which the file and its instance
		// are reached.
		MapperTaskId taskId = (MapperTaskId) task.getTaskKey().getTaskId();
		FileId fileId = taskId.getFileId();
		// Any lifecycle string other than these two is ignored; RUN leaves the counter alone
		// because it was already raised when the task was resampled.
		if (lifeCycle.equals("RUN"))
			DataRepositoryManager.getPriorityDataFacade().setFileMappingStatus(fileId, File.MappingStatus.MapInProgress);
		else if (lifeCycle.equals("AT_SLEEPING_QUEUE")) {
			// A recorded failure is checked before the executions counter, so a failed task is
			// marked Failed even if it ran before; a task that sleeps with no failure and zero
			// executions changes nothing.
			if (task.getLastRunFailureException() != null) {// we finished with last executed with failure for this
				// file
				DataRepositoryManager.getPriorityDataFacade().setFileMappingStatus(fileId, File.MappingStatus.Failed);
				// The counter is lowered before resample so the slot just freed can go to the next
				// queued file at once.
				updatePriorityMapperTaskUp(fileId.getInstanceId(), -1);
				resample(fileId.getInstanceId());

			} else if (task.getExecutionsCounter() > 0) {
				// We finished with last successful execution of this file, so
				// we will do File Status swich to 'Mapped' and File
				// UnidentifiedIO
				// will ZERO one
				DataRepositoryManager.getPriorityDataFacade().setFileMappingStatus(fileId, File.MappingStatus.Mapped);
				updatePriorityMapperTaskUp(fileId.getInstanceId(), -1);
				resample(fileId.getInstanceId());
				File file = DataRepositoryManager.getFilesDataFacade().getFile(fileId);
				// After a successful map the unidentified IO of the repository's File object is
				// reset to zero.
				file.setUnidentifiedIO(0L);
			}
		}
	}

	/**
	 * Adds addedVal, +1 or -1, to the instance's counter, so 2 with -1 gives 1; it expects an
	 * entry already seeded by prioritizeInstanceFiles, and uses the same instance lock as the
	 * other callers so the get and put are not split.
	 */
	private void updatePriorityMapperTaskUp(InstanceId instanceId, int addedVal) {
		synchronized (DataRepositoryManager.getFilesDataFacade().getInstance(instanceId)) {
			priorityMapperTaskUp.put(instanceId, priorityMapperTaskUp.get(instanceId) + addedVal);

		}
	}

	@Override
	public ArrayList<IVPMessage> generateIVPMessages() {
		// No IVP messages are produced; a new empty list is returned on each call.
		return new ArrayList<IVPMessage>();
	}

	@Override
	public void prioritizeInstanceFiles(InstanceId instanceId) {
		logger.log(5,"7900800",new Object[] {instanceId.getInstanceName(), instanceId.getInstanceType()});
		// lock the facade with all methods to avoid multithreading issue;
		synchronized (DataRepositoryManager.getFilesDataFacade().getInstance(instanceId)) {
			// The counter is seeded with zero only on the first prioritization, so later calls
			// keep counting tasks that are still running.
			if (priorityMapperTaskUp.get(instanceId) == null) {
				priorityMapperTaskUp.put(instanceId, new Long(0L));
			}
			// The list must be rebuilt before it is sorted and resampled; holding the instance
			// lock across both keeps lifecycle notifications from resampling a half-built list.
			updateInstanceRemapNeededList(instanceId);
			this.runKPILogic(instanceId);
		}
	}

	/**
	 * 
	 * Sorts the {@link File} candidates recorded in priorityFileList by `KPI` and resamples mapping tasks for them.
	 * 
	 * @param instanceId
	 *            the instance id
	 */
	private void runKPILogic(InstanceId instanceId) {
		List<File> filesList = priorityFileList.get(instanceId);
		String logMEssage = "File Candidates for re-mapping sorted by KPI:\n";

		// With a missing or empty list no resample happens, so no mapping task is started by this
		// call.
		if (filesList != null && filesList.size() > 0) {
			logger.fine("Starting KPI calculation for instace: " + instanceId.getInstanceName() + " of type: " + instanceId.getInstanceType());
			// Sorting in place on the stored list means resample takes files in File's compareTo
			// order.
			Collections.sort(filesList);
			Iterator<File> filesIter = filesList.iterator();
			while (filesIter.hasNext()) {
				File file = filesIter.next();
				logMEssage += file.toStringKPI() + "\n";
			}
			logger.fine(logMEssage);
			resample(instanceId);
		} else {
			logger.fine("No KPI calculation for instace: " + instanceId.getInstanceName() + " of type: " + instanceId.getInstanceType() + " will be performed. No files.");
		}
	}

	/**
	 * 
	 * Updates priorityFileList via files list from {@link FileId} and its instance {@link InstanceId}.
	 * 
	 * @param instanceId
	 *            the instance id
	 */
	private void updateInstanceRemapNeededList(InstanceId instanceId) {
		logger.fine("Start updateInstanceRemapNeededList for instace: " + instanceId.getInstanceName() + " from type: " + instanceId.getInstanceType());
		long i3Time = Util.getI3CurrenTime();
		List<File> listFiles = new ArrayList<File>();
		// The new list is stored before it is filled, dropping any candidates left over from an
		// earlier call.
		priorityFileList.put(instanceId, listFiles);
		FilesDataRepositoryAPI dataRepositoryAPI = DataRepositoryManager.getFilesDataFacade();
		// Defaults when unset: map_all_files false, minimum wait 60, maximum wait 7*24*60 = 10080,
		// multiple 10, prioritization enabled, include list empty; map_all_files is keyed by
		// instance name while the rest use the precise instance id.
		Boolean map_all_files = Util.getRegistryParameterBoolean("map_all_files", instanceId.getInstanceName(), false, false, AspectLogger.LoggerType.MODULE,
				AspectLogger.ModuleLoggerIdentifier.PriorityManager.toString());
		Long const_map_wait_min_time = Util.getRegistryParameterLong("const_map_wait_min_time", instanceId.getPreciseInstanceId(), false, 60L, AspectLogger.LoggerType.MODULE,
				AspectLogger.ModuleLoggerIdentifier.PriorityManager.toString());
		Long const_map_wait_max_time = Util.getRegistryParameterLong("const_map_wait_max_time", instanceId.getPreciseInstanceId(), false, 7 * 24 * 60L, AspectLogger.LoggerType.MODULE,
				AspectLogger.ModuleLoggerIdentifier.PriorityManager.toString());
		Long const_map_wait_multiple = Util.getRegistryParameterLong("const_map_wait_multiple", instanceId.getPreciseInstanceId(), false, 10L, AspectLogger.LoggerType.MODULE,
				AspectLogger.ModuleLoggerIdentifier.PriorityManager.toString());
		Boolean enablePrioritization = Util.getRegistryParameterBoolean("enable_prioritization", instanceId.getPreciseInstanceId(), false, true, AspectLogger.LoggerType.MODULE,
				AspectLogger.ModuleLoggerIdentifier.PriorityManager.toString());
		String mapping_include = Util.getRegistryParameter("mapping_include", instanceId.getPreciseInstanceId(), false, "", AspectLogger.LoggerType.MODULE,
				AspectLogger.ModuleLoggerIdentifier.PriorityManager.toString());
		List<String> includeFilesList = new ArrayList<String>();
		// An empty or null parameter leaves the include list empty; otherwise "a;b" becomes the
		// two entries "a" and "b".
		if (mapping_include != null && !mapping_include.equals("")) {
			includeFilesList = new ArrayList<String>();
			String[] arr = mapping_include.split(";");
			for (String n : arr)
				includeFilesList.add(n);
		}
		logger.fine("Registry parameters - map_all_files: " + map_all_files + ", const_map_wait_min_time: " + const_map_wait_min_time + ", const_map_wait_multiple: " + const_map_wait_multiple
				+ ", enablePrioritization: " + enablePrioritization + ", mapping_include: " + mapping_include + ", const_map_wait_max_time: " + const_map_wait_max_time);
		StringBuffer logBuffer = new StringBuffer();
		for (FileId fileId : dataRepositoryAPI.getFileIds(instanceId)) {
			File fileObject = dataRepositoryAPI.getFile(fileId);
			logBuffer.append("\nFile Info: " + fileObject.toString());
			ConditionBooleans conditionBooleans;
			// With prioritization off the unidentified IO is zeroed before ConditionBooleans is
			// built, so the conditions see zero.
			if (enablePrioritization == false)
				fileObject.setUnidentifiedIO(0L); // reset to 0 if priority-method and mapping requirment dose not effict
			// the process...
			conditionBooleans = new ConditionBooleans(i3Time, fileObject, includeFilesList, fileId.getFileName(), const_map_wait_max_time, const_map_wait_multiple, const_map_wait_min_time,
					map_all_files, enablePrioritization);
			logBuffer.append(conditionBooleans.toString());
			// The first gate needs the file not in progress, on the include list and on storage;
			// the non-short-circuit & evaluates every getter.
			if (!conditionBooleans.getIsFileMapInProgress() & conditionBooleans.getIsFileOnIncludeList() & conditionBooleans.isFileOnStorage()) {
				// The second gate needs any one of: unidentified IO, prioritization off, the
				// maximum wait reached, or map_all_files.
				if (conditionBooleans.getIsFileHaveUnidentifiedIO() || !conditionBooleans.getEnablePrioritization() || conditionBooleans.getIs_const_map_wait_max_time_limit()
						|| conditionBooleans.getIs_map_all_files()) {
					// Both wait limits must also hold before the file is marked RemapNeeded and
					// queued.
					if (conditionBooleans.getIs_const_map_wait_time_limit() && conditionBooleans.getIs_const_map_wait_multiple_limit()) {
						fileObject.setMappingStatus(File.MappingStatus.RemapNeeded);
						listFiles.add(fileObject);
						logBuffer.append("\nChange file status to " + File.MappingStatus.RemapNeeded.toString() + " and added to mapping list");
					} else
						logBuffer.append("\nFile status will remain unchanged. File is not a candidate for re-mapping, because of time limitation");
				} else
					logBuffer.append("\nFile status will remain unchanged. File is not a candidate for re-mapping, because of no UIO");
			} else
				logBuffer.append("\nFile status will remain unchanged. File is not a candidate for re-mapping, because of status or include list");
			logBuffer.append("\n\n");
		}
		logBuffer.append("\nNumber of candidate for re-mapping files: " + listFiles.size());
		logger.fine(logBuffer.toString());
	}

	/**
	 * Resamples mapping tasks for the queued files of the instance while the number of running mapping tasks is below the parallel limit.
	 * 
	 * @param instanceId
	 *            the instance id
	 */
	private void resample(InstanceId instanceId) {
		// The parallel limit, default 1, is read once per call and applies to every instance
		// alike.
		Long map_task_parallel = Util.getRegistryParameterLong("mapping_task_group_pool", false, 1L, AspectLogger.LoggerType.MODULE, AspectLogger.ModuleLoggerIdentifier.PriorityManager.toString());
		// lock the facade with all methods to avoid multithreading issue;
		synchronized (DataRepositoryManager.getFilesDataFacade().getInstance(instanceId)) {
			logger.finest("Start resample for " + instanceId.toString() + " with maping tasks in parallel: " + map_task_parallel + " and currently parallel: "
					+ priorityMapperTaskUp.get(instanceId));
			// Being over the limit is only logged; the loop below then does not start.
			if (priorityMapperTaskUp.get(instanceId) > map_task_parallel)
				logger.log(1,"7900805",new Object[] {instanceId.getInstanceName(), priorityMapperTaskUp.get(instanceId), map_task_parallel});
			boolean stopWhile = false;
			// Example: limit 2, counter 0, three queued files: two are resampled, the counter
			// reaches 2 and one file stays queued.
			while (priorityMapperTaskUp.get(instanceId) < map_task_parallel) {
				// Set after an MTS failure; the popped file is not put back and the counter is not
				// raised.
				if (stopWhile) break;
				TasksManagerAPI tasksManager = TasksManager.getTaskManagerFacade();
				if (priorityFileList.get(instanceId) == null || priorityFileList.get(instanceId).size() <= 0) {
					logger.log(5,"7900803",new Object[] {instanceId.getInstanceName()});
					break;
				}
				// The head is removed before resampling, so a file is taken at most once per list.
				FileId fileid = priorityFileList.get(instanceId).remove(0).getFileId();// pop out file with top KPI
																						// for mapping task generation...
				RegularTask fileMappingTask = tasksManager.getTask(tasksManager.getTaskKeyForMapperTask(fileid));
				try {
					logger.log(3,"7900801",new Object[] {fileid.getFileName()});
					tasksManager.resample(fileMappingTask.getTaskKey());
					// The counter rises only when the resample call returned without an MTS
					// exception.
					updatePriorityMapperTaskUp(instanceId, 1);
				} catch (IllegalMTSOperationException e) {
					logger.log(1,"7900802",new Object[] {fileid.getFileName()},e);
					stopWhile = true;
				}
			}
			logger.fine("Finish resample for " + instanceId.toString());
		}
	}

	@Override
	public boolean resampleByDemand(FileId fileId) {
		// Bypasses the queue and the parallel limit, yet still raises the counter, so the count
		// can exceed the limit checked in resample.
		TasksManagerAPI tasksManager = TasksManager.getTaskManagerFacade();
		InstanceId instanceId = fileId.getInstanceId();
		TaskKey taskKey = tasksManager.getTaskKeyForMapperTask(fileId);

		try {
			logger.log(3,"7900801",new Object[] {taskKey});
			tasksManager.resample(taskKey);
			updatePriorityMapperTaskUp(instanceId, 1);
		} catch (IllegalMTSOperationException e) {
			logger.log(1,"7900802",new Object[] {fileId.getFileName() + "(" + fileId.getFileId() + ")"},e);
		}
		// true is returned even when the resample call threw an MTS exception.
		return true;
	}

}

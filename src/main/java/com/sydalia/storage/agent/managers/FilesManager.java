/*
 * Keeps the data repository's instances and files in step with the full reports passed to it, and
 * schedules the tasks that follow them. One lazily created FilesManager serves four facade
 * interfaces. startup registers the Instances and Files groups and adds the instances task.
 * updateInstances adds new instances or keeps existing ones and ensures each has a files task.
 * updateInstanceFiles adds or updates files and gives each a mapper task. Instances or files
 * missing from a report are removed with their tasks, and each removed file gets a cleaning task.
 */
package com.sydalia.storage.agent.managers;

import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.shared.multiThreads.mts.Task;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.adaptors.AdaptorAPI;
import com.sydalia.storage.agent.adaptors.AdaptorException;
import com.sydalia.storage.agent.adaptors.DBRsponse.FileRow;
import com.sydalia.storage.agent.adaptors.DBRsponse.InstanceRow;
import com.sydalia.storage.agent.adaptors.DBRsponse.RXIoReportRow;
import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;
import com.sydalia.storage.agent.adaptors.MappingAdaptorEMC;
import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.adaptors.requests.OSAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.OSAdaptorResponse;
import com.sydalia.storage.agent.ivp.IVPMessage;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.repository.DataRepositoryManager;
import com.sydalia.storage.agent.repository.objects.File;
import com.sydalia.storage.agent.repository.objects.FileId;
import com.sydalia.storage.agent.repository.objects.Instance;
import com.sydalia.storage.agent.repository.objects.InstanceId;
import com.sydalia.storage.agent.tasks.FileCleaningTask;
import com.sydalia.storage.agent.tasks.FilesTask;
import com.sydalia.storage.agent.tasks.InstancesTask;
import com.sydalia.storage.agent.tasks.MapperTask;
import com.sydalia.storage.agent.tasks.RegularTask;
import com.sydalia.storage.agent.tasks.TaskKey;
import com.sydalia.storage.agent.tasks.objects.FileCleaningTaskObject;
import com.sydalia.storage.agent.tasks.objects.FilesTaskObject;
import com.sydalia.storage.agent.tasks.objects.InstancesTaskObject;
import com.sydalia.storage.agent.tasks.objects.MapperTaskObject;
import com.sydalia.storage.agent.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilesManager implements ManagerAPI, FilesManagerAPI, FilesManagerTasksAPI, FilesManagerNotificationsAPI {

	private static LogServices logger = AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.FilesManager);
	/**
	 * Single shared object, built on the first getInstance call; every facade getter returns this
	 * same object.
	 */
	private static FilesManager instance;

	/**
	 * Synchronized so that concurrent first calls still create only one FilesManager.
	 */
	private static synchronized FilesManager getInstance() {
		if (instance == null)
			instance = new FilesManager();
		return instance;
	}

	/**
	 * Each facade getter returns the same object, typed as a narrower interface so callers see
	 * only that API's methods.
	 */
	public static ManagerAPI getManagerFacade() {
		return getInstance();
	}

	public static FilesManagerAPI getFilesManagerFacade() {
		return getInstance();
	}

	public static FilesManagerNotificationsAPI getNotificationsFacade() {
		return getInstance();
	}

	public static FilesManagerTasksAPI getTasksFacade() {
		return getInstance();
	}

	private FilesManager() {
	}

	@Override
	public void startup() throws Exception {
		TasksManagerAPI tasksManager = TasksManager.getTaskManagerFacade();
		logger.log(3, "7990000", new Object[] { "FilesManager" });

		TaskKey taskKey = tasksManager.getTaskKeyForInstancesTask();
		InstancesTaskObject taskObject = new InstancesTaskObject();
		InstancesTask instancesTask = new InstancesTask(taskKey, Long.MAX_VALUE, taskObject);
		// Any failure is logged and then rethrown, so the caller's startup sequence sees it and
		// fails.
		try {
			// Both groups are created with 1 as the second argument, the same value used for the
			// Maintenance group.
			tasksManager.addGroup("Instances", 1);
			tasksManager.addGroup("Files", 1);
			tasksManager.addTask(instancesTask, true);
			logger.log(3, "7990001", new Object[] { "Instances" });
		} catch (Exception e) {
			logger.log(1, "7990002", new Object[] { "Instances" }, e);
			throw e;
		}
	}

	@Override
	public void shutDown() {
		logger.log(3, "7990003", new Object[] { "FilesManager" });
	}

	/**
	 * No-op; instance data is refreshed through refreshInstances, which resamples the instances
	 * task.
	 */
	@Override
	public void refresh() {

	}

	@Override
	public void verify() {

	}

	/**
	 * Makes two passes over the same report. First, each row is either added or has its files task
	 * ensured. Then any stored instance whose id is not in the report is removed. Every element
	 * must be an InstanceRow, or the cast throws ClassCastException. An empty list removes every
	 * known instance. Example: the repository holds A and B and the report has B and C, so B keeps
	 * its task, C is added and A is removed.
	 */
	@Override
	public void updateInstances(List<RowAPI> instancesList) {
		logger.log(3, "7900150");
		Iterator<RowAPI> instanceRowsIterator = instancesList.iterator();
		while (instanceRowsIterator.hasNext()) {
			InstanceRow row = (InstanceRow) instanceRowsIterator.next();
			row.getName();
			row.getProductCode();

			// known instances only get their files task ensured, new ones are added first
			InstanceId instanceId = new InstanceId(row);
			if (DataRepositoryManager.getFilesDataFacade().isInstanceExist(instanceId))
				createInstanceTask(row);
			else
				addInstance(row);
		}

		// remove instances that are no longer reported
		List<InstanceId> existingInstanceIds = DataRepositoryManager.getFilesDataFacade().getInstanceIds();
		// Ids are rebuilt from the rows, so the contains check relies on InstanceId equality,
		// scanning this list once per existing instance.
		List<InstanceId> newInstanceIds = new ArrayList<InstanceId>();
		instanceRowsIterator = instancesList.iterator();
		while (instanceRowsIterator.hasNext()) {
			InstanceRow row = (InstanceRow) instanceRowsIterator.next();
			InstanceId instanceIdForRow = new InstanceId(row);
			newInstanceIds.add(instanceIdForRow);
		}
		// The existing ids are read after the first pass, so instances added just now are checked
		// too; they always match because they came from this report.
		Iterator<InstanceId> instanceIdsIter = existingInstanceIds.iterator();
		while (instanceIdsIter.hasNext()) {
			InstanceId instanceId = instanceIdsIter.next();
			if (!newInstanceIds.contains(instanceId)) {
				removeInstance(instanceId);
			}

		}

	}

	/**
	 * Synchronized on the shared manager, so two file reports never interleave their add/update
	 * and removal passes. For each FileRow the OS adaptor is asked for the file's storage vendor.
	 * Rows with no vendor are skipped, and adaptor failures are only logged; either way that file
	 * is not added in this pass. Only EMCSYMM and EMCCLAR map to MappingAdaptorEMC. Other vendors
	 * keep a null adaptorType but are still stored.
	 */
	@Override
	public synchronized void updateInstanceFiles(InstanceId instanceId, List<RowAPI> filesList) {
		Iterator<RowAPI> fileRowsIterator = filesList.iterator();
		while (fileRowsIterator.hasNext()) {
			FileRow row = (FileRow) fileRowsIterator.next();
			// get file data
			String fileName = row.getFileName();
			AdaptorAPI<OSAdaptorRequest, OSAdaptorResponse> osAdaptor = AdaptorsManager.getInstance().getAdaptor(OSAdaptor.class);
			try {
				OSAdaptorResponse adaptorResponse = osAdaptor.execute(
						new OSAdaptorRequest(OSAdaptor.OSAdaptorRequestType.GetVendorToFile, fileName, AspectLogger.LoggerType.MODULE,
								AspectLogger.ModuleLoggerIdentifier.FilesManager.name()));
				Type adaptorType = null;
				if (adaptorResponse.getStorageVendorsType().isEmpty())
					continue;
				// When several vendors are returned, only the first one is used.
				OSAdaptor.StorageVendorsType storageVendorsType = adaptorResponse.getStorageVendorsType().get(0);
				switch (storageVendorsType) {
					case EMCSYMM:
					case EMCCLAR:
						adaptorType = MappingAdaptorEMC.class;
						break;
	
					default:
						break;
				}

				if (adaptorResponse.getStorageVendorsType().size() > 0) {
					// This File is built only for the existence test; addFile and updateFile each
					// build their own from the same row.
					File file = new File(instanceId, fileName, row.getFileId(), row.getDbId(), adaptorType, storageVendorsType, row.getFile_size());

					// if file is already exist, then update, else add file
					if (DataRepositoryManager.getFilesDataFacade().isFileExist(file))
						updateFile(instanceId, row, adaptorType, storageVendorsType);
					else
						addFile(instanceId, row, adaptorType, storageVendorsType);
				}
			} catch (AdaptorException e) {
				logger.log(1, "7900151", e);
			}

		}

		// remove files of the instance that are no longer reported
		List<FileId> existingFileIds = DataRepositoryManager.getFilesDataFacade().getFileIds(instanceId);
		// Ids come from every row, including rows skipped above for a missing vendor or an adaptor
		// error. So a file already in the repository survives a failed lookup instead of being
		// removed.
		List<FileId> newFileIds = new ArrayList<FileId>();
		fileRowsIterator = filesList.iterator();
		while (fileRowsIterator.hasNext()) {
			FileRow row = (FileRow) fileRowsIterator.next();
			FileId fileIdForRow = new FileId(instanceId, row);
			newFileIds.add(fileIdForRow);
		}

		Iterator<FileId> fileIdsIter = existingFileIds.iterator();
		while (fileIdsIter.hasNext()) {
			FileId fileId = fileIdsIter.next();
			if (!newFileIds.contains(fileId)) {
				removeFile(fileId);
			}

		}
		// The logged count is read back from the repository after removals, so it reflects the
		// final state.
		logger.log(3, "7900177", new Object[] { instanceId.getInstanceName(),
				DataRepositoryManager.getFilesDataFacade().getFileIds(instanceId).size() });
	}

	/**
	 * Asks the task manager to resample the instances task rather than reading instances here. An
	 * IllegalMTSOperationException is logged and swallowed.
	 */
	@Override
	public void refreshInstances() {
		logger.log(5, "refreshInstances");
		TasksManagerAPI tasksManager = TasksManager.getTaskManagerFacade();
		try {
			tasksManager.resample(tasksManager.getTaskKeyForInstancesTask());
		} catch (IllegalMTSOperationException e) {
			logger.log(1, "7990005", new Object[] { "Instances" }, e);
		}
	}

	/**
	 * Unknown instances are logged and ignored. Each row goes to the priority data facade; a false
	 * result marks the file as not yet known, and its name is collected for the log. After the
	 * loop, the instance's files task is resampled once, however many rows returned false.
	 * Prioritization then runs whether or not a resample was requested. A resample failure
	 * propagates as IllegalMTSOperationException and skips prioritization.
	 */
	@Override
	public void refreshUnidentifiedIOActivity(InstanceId instanceId, List<RXIoReportRow> ioReportRows) throws IllegalMTSOperationException {
		logger.fine("Start updating Unidentified IO Activity for instance: " + instanceId.getInstanceName());
		boolean callFileTask = false;
		String newFiles = "";
		if (!DataRepositoryManager.getFilesDataFacade().isInstanceExist(instanceId)) {
			logger.log(1, "7900175", new Object[] { instanceId.getInstanceName() });
			return;
		}
		for (RXIoReportRow ioReportRow : ioReportRows) {
			// The file id string goes through Integer.valueOf, so a non-numeric id throws
			// NumberFormatException; the db id is cast to int.
			FileId fileId = new FileId(instanceId, ioReportRow.getFileName(), Integer.valueOf(ioReportRow.getFileId()).intValue(), (int) ioReportRow.getDbId());
			if (!DataRepositoryManager.getPriorityDataFacade().refreshUnidentifiedIOActivity(fileId, ioReportRow.getIoMissed())) {
				newFiles += " \n" + ioReportRow.getFileName();
				callFileTask = true;
			}
		}

		if (callFileTask) {
			logger.fine("New files were reported by RX:" + newFiles + "\nFilesTask will be resample");
			TasksManager.getTaskManagerFacade().resample(TasksManager.getTaskManagerFacade().getTaskKeyForFilesTask(instanceId));

		}

		if (instanceId != null) {
			logger.fine("Start PriorityManager prioritizeInstanceFiles for instance: " + instanceId.getInstanceName());
			PriorityManager.getInstance().prioritizeInstanceFiles(instanceId);
			logger.fine("Finish PriorityManager prioritizeInstanceFiles for instance: " + instanceId.getInstanceName());
		}

	}

	@Override
	public ArrayList<IVPMessage> generateIVPMessages() {
		return new ArrayList<IVPMessage>();
	}

	/**
	 * Stores the instance, then ensures its files task, so a later report finds it through
	 * isInstanceExist and takes the known-instance branch.
	 */
	private void addInstance(InstanceRow row) {
		InstanceId instanceId = new InstanceId(row);
		Instance instance = new Instance(instanceId);

		// add instance to Data Repository
		DataRepositoryManager.getFilesDataFacade().addInstance(instance);
		createInstanceTask(row);

	}

	/**
	 * Returns early when a files task already exists for the instance, which keeps one task per
	 * instance across repeated reports. Otherwise it adds a per-instance group named Mapping- plus
	 * the instance id, sized by the mapping_task_group_pool registry parameter, and then adds the
	 * files task. Failures are logged, not rethrown, so one instance's failure does not stop the
	 * loop in updateInstances.
	 */
	private void createInstanceTask(InstanceRow row) {
		TasksManagerAPI tasksManager = TasksManager.getTaskManagerFacade();
		InstanceId instanceId = new InstanceId(row);
		FilesTaskObject filesTaskObject = new FilesTaskObject(instanceId, row);

		logger.log(5, "7900153", new Object[] { instanceId.getInstanceName() });
		TaskKey taskKey = tasksManager.getTaskKeyForFilesTask(instanceId);
		if (tasksManager.getTask(taskKey) != null) {
			// the files task already exists
			return;
		}
		// specify a new task
		FilesTask task = new FilesTask(taskKey, 43200000L, filesTaskObject);
		try {
			int mapping_task_pool = Util.getRegistryParameterLong("mapping_task_group_pool", false, 1L, AspectLogger.LoggerType.MODULE, AspectLogger.ModuleLoggerIdentifier.FilesManager.toString()).intValue();
			tasksManager.addGroup("Mapping-" + instanceId.toString(), mapping_task_pool);
			tasksManager.addTask(task, true);
			logger.log(5, "7990001", new Object[] { "Files" });

		} catch (Exception e) {
			logger.log(1, "7990002", new Object[] { "Files" }, e);
		}
	}

	/**
	 * File ids are read before anything is removed, so the instance's files can still be found.
	 * The files task is terminated first; then each file is removed together with its mapper task
	 * and given a cleaning task. If terminating the files task throws, the file loop is skipped,
	 * but the instance is still removed from the repository.
	 */
	private void removeInstance(InstanceId instanceId) {
		TasksManagerAPI tasksManager = TasksManager.getTaskManagerFacade();
		List<FileId> filesIds = DataRepositoryManager.getFilesDataFacade().getFileIds(instanceId);
		// remove instance
		try {
			tasksManager.terminateTask(tasksManager.getTaskKeyForFilesTask(instanceId));
			logger.log(3, "7900154", new Object[] { instanceId.getInstanceName() });
			// remove instance files
			Iterator<FileId> filesIter = filesIds.iterator();
			while (filesIter.hasNext()) {
				removeFile(filesIter.next());
			}
			logger.log(3, "7900155", new Object[] { instanceId });
		} catch (IllegalMTSOperationException e) {
			logger.log(1, "7900156", new Object[] { instanceId.getInstanceName() }, e);
		}
		DataRepositoryManager.getFilesDataFacade().removeInstance(instanceId);
		logger.log(3, "7900157", new Object[] { instanceId.getInstanceName() });
	}

	/**
	 * Adds a new file to the data repository and then updates it, which schedules its mapping task.
	 */
	public void addFile(InstanceId instanceId, FileRow row, Type adaptorType, OSAdaptor.StorageVendorsType storageVendorsType) {
		String fileName = row.getFileName();

		File file = new File(instanceId, fileName, row.getFileId(), row.getDbId(), adaptorType, storageVendorsType, row.getFile_size());
		logger.log(5, "7900158", new Object[] { file.getFileId().getFileName() + "(" + file.getFileId().getFileId() + ")", instanceId.getInstanceName() });
		// The file is stored first; updateFile then writes the same data again and adds the mapper
		// task.
		DataRepositoryManager.getFilesDataFacade().addFile(file);
		updateFile(instanceId, row, adaptorType, storageVendorsType);
	}

	/**
	 * Writes the file to the repository, then adds a mapper task unless one already exists for
	 * this file id, so repeated reports keep a single mapper task per file. The mapper task is
	 * added with false as the second argument, unlike the instance, files and cleaning tasks. An
	 * add failure is only logged. This method does not check that the file was stored beforehand.
	 */
	public void updateFile(InstanceId instanceId, FileRow row, Type adaptorType, OSAdaptor.StorageVendorsType storageVendorsType) {
		TasksManagerAPI tasksManager = TasksManager.getTaskManagerFacade();
		String fileName = row.getFileName();
		File file = new File(instanceId, fileName, row.getFileId(), row.getDbId(), adaptorType, storageVendorsType, row.getFile_size());
		FileId fileId = file.getFileId();
		DataRepositoryManager.getFilesDataFacade().updateFile(file);
		logger.log(5, "7900176", new Object[] { fileId.getFileName() + "(" + fileId.getFileId() + ")", instanceId.getInstanceName() });
		TaskKey taskKey = tasksManager.getTaskKeyForMapperTask(fileId);
		if (tasksManager.getTask(taskKey) != null)
			return;

		MapperTaskObject taskObject = new MapperTaskObject(fileId, row, adaptorType, storageVendorsType);
		MapperTask task = new MapperTask(taskKey, Long.MAX_VALUE, taskObject);

		try {
			tasksManager.addTask(task, false);
			logger.log(5, "7900159", new Object[] { fileId.getFileName() });
		} catch (Exception e) {
			logger.log(1, "7900160", new Object[] { fileId.getFileName() }, e);
		}
	}

	/**
	 * Terminates the mapper task, removes the file from the repository, then schedules a
	 * FileCleaningTask for the file id. A failed termination is logged and removal continues. A
	 * failed cleaning-task add is only logged, so the repository entry is gone either way.
	 */
	private void removeFile(FileId fileId) {
		TasksManagerAPI tasksManager = TasksManager.getTaskManagerFacade();
		// stop the file's mapping task
		try {
			tasksManager.terminateTask(tasksManager.getTaskKeyForMapperTask(fileId));
			logger.log(3, "7900161", new Object[] { fileId.getFileName() });
		} catch (IllegalMTSOperationException e) {
			logger.log(1, "7900162", new Object[] { fileId.getFileName() }, e);
		}
		DataRepositoryManager.getFilesDataFacade().removeFile(fileId);

		// add file cleaning task to TasksManager
		TaskKey taskKey = tasksManager.getTaskKeyForFileCleanerTask(fileId);
		FileCleaningTaskObject taskObject = new FileCleaningTaskObject(fileId);
		FileCleaningTask cleaningTask = new FileCleaningTask(taskKey, Long.MAX_VALUE, taskObject);
		try {
			tasksManager.addTask(cleaningTask, true);
			logger.log(3, "7990001", new Object[] { "Cleaning map files" });
		} catch (Exception e) {
			logger.log(1, "7990002", new Object[] { "Cleaning map files" }, e);
		}

		logger.log(3, "7900163", new Object[] { fileId.getFileName(), fileId.getInstanceId().getInstanceName() });
	}

	/**
	 * Only MapperTask events are logged. RUN logs the start of mapping. AT_SLEEPING_QUEUE logs the
	 * finish only once the task has executed at least once, so queuing before the first run is not
	 * reported as finished. Other lifecycle strings are ignored. The cast to RegularTask comes
	 * before the type check, so any task passed in must be a RegularTask.
	 */
	public void notifyLifeCycle(Object taskKeyObject, Task task, String lifeCycle) {
		RegularTask regularTask = (RegularTask) task;

		if (task instanceof MapperTask) {
			String fileName = ((MapperTaskObject) regularTask.getTaskObject()).getFileID().getFileName();
			String instanceName = ((MapperTaskObject) regularTask.getTaskObject()).getFileID().getInstanceId().getInstanceName();

			if (lifeCycle.equals("RUN"))
				logger.info("7900178", "Mapping started for file %s of instance %s", new Object[] { fileName, instanceName });
			else if (lifeCycle.equals("AT_SLEEPING_QUEUE"))
				if (regularTask.getExecutionsCounter() > 0) {
					logger.info("7900179", "Mapping finished for file %s of instance %s", new Object[] { fileName, instanceName });
				}
		}
	}

}

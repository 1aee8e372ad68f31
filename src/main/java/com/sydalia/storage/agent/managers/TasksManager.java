/*
 * Keeps one lazily created scheduler front end that registers RegularTask objects in a local map
 * by TaskKey and forwards scheduling operations (add, pause, resume, resample, reschedule,
 * terminate) to an MTSManager. Per-type execution statistics live in a second map keyed by
 * getTaskStatisticsKeyForTask. addTask creates the statistics entry, and the notifyLifeCycle
 * callback records execution start on "RUN" and end on "AT_SLEEPING_QUEUE", adding each duration
 * to that entry. getTasksStatisticsSummary formats interval and since-startup figures, then resets
 * the interval and lastResetTime. The three static facade getters all return the same instance.
 */
package com.sydalia.storage.agent.managers;

import com.sydalia.shared.multiThreads.mts.IllegalGroupOperationException;
import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.shared.multiThreads.mts.MTSListener;
import com.sydalia.shared.multiThreads.mts.MTSManager;
import com.sydalia.shared.multiThreads.mts.MTSServices;
import com.sydalia.shared.multiThreads.mts.Task;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.ivp.IVPMessage;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.repository.DataRepositoryManager;
import com.sydalia.storage.agent.repository.objects.ArrayId;
import com.sydalia.storage.agent.repository.objects.FileId;
import com.sydalia.storage.agent.repository.objects.InstanceId;
import com.sydalia.storage.agent.repository.objects.TaskStatistics;
import com.sydalia.storage.agent.tasks.MapperTask;
import com.sydalia.storage.agent.tasks.RegularTask;
import com.sydalia.storage.agent.tasks.TaskKey;
import com.sydalia.storage.agent.tasks.id.AgentStatisticsTaskId;
import com.sydalia.storage.agent.tasks.id.ArrayConfigurationTaskId;
import com.sydalia.storage.agent.tasks.id.ArrayStatisticsTaskId;
import com.sydalia.storage.agent.tasks.id.DiscoveryTaskId;
import com.sydalia.storage.agent.tasks.id.FileCleaningTaskId;
import com.sydalia.storage.agent.tasks.id.FilesTaskId;
import com.sydalia.storage.agent.tasks.id.InstancesTaskId;
import com.sydalia.storage.agent.tasks.id.InventoryTaskId;
import com.sydalia.storage.agent.tasks.id.MapperTaskId;
import com.sydalia.storage.agent.tasks.id.StatisticsFileCleaningTaskId;
import com.sydalia.storage.agent.tasks.id.TaskId;
import com.sydalia.storage.agent.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This Manager schedules the agent's tasks through MTS and keeps execution statistics per task type.
 */
public class TasksManager implements ManagerAPI, TasksManagerAPI, TasksManagerStatisticsAPI, MTSListener {

	private static LogServices logger = AspectLogger
			.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.TasksManager);

	/**
	 * Created on first use by getInstance and shared by all three facades.
	 */
	private static TasksManager instance = null;
	/**
	 * Registered tasks by key: addTask adds or replaces, terminateTask and terminateAllTasks
	 * remove, and getTask and printAllTAsks read it.
	 */
	private Map<TaskKey, RegularTask> tasks;
	/**
	 * Keyed by the string from getTaskStatisticsKeyForTask, so several tasks can share one entry,
	 * such as all Mapping tasks of one instance.
	 */
	private Map<String, TaskStatistics> tasksStatistics;
	/**
	 * Start of the current statistics interval; set at construction and again after each summary.
	 */
	private long lastResetTime = Util.getI3CurrenTime();
	private MTSServices mts;

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	private static synchronized TasksManager getInstance() {

		if (instance == null) {
			instance = new TasksManager();
		}
		return instance;
	}

	public static ManagerAPI getManagerFacade() {
		return getInstance();
	}

	public static TasksManagerAPI getTaskManagerFacade() {
		return getInstance();
	}

	public static TasksManagerStatisticsAPI getStatisticsFacade() {
		return getInstance();
	}

	private TasksManager() {

		tasks = new HashMap<TaskKey, RegularTask>();
		tasksStatistics = new HashMap<String, TaskStatistics>();
		// Thread pool size comes from the "mts_pool_size" registry parameter, with 10 passed as
		// the default, and the long is narrowed to int.
		int mst_pool_size = Util.getRegistryParameterLong("mts_pool_size", false, new Long(10),
				AspectLogger.LoggerType.MAIN, "").intValue();
		mts = new MTSManager(mst_pool_size);

	}


	/**
	 * Logs the manager startup
	 */
	@Override
	public void startup() throws Exception {

		logger.log(3, "7990000", new Object[]{"TasksManager"});

	}

	/**
	 * Shuts down MTS
	 */
	@Override
	public void shutDown() {

		logger.log(3, "7990003", new Object[]{"TasksManager"});
		// Only MTS is stopped; the task and statistics maps keep their contents.
		mts.shutdown();

	}

	/**
	 * does nothing
	 */
	@Override
	public void refresh() {
	}

	/**
	 * Does nothing
	 */
	@Override
	public void verify() {
	}


	@Override
	public void addGroup(String groupName, int threadsAllocation)
			throws IllegalGroupOperationException {

		// If MTS rejects the group it throws, and the log line below is not reached.
		mts.addGroup(groupName, threadsAllocation);

		logger.log(5, "7900200", new Object[]{groupName});
	}

	@Override
	public void addTask(RegularTask task, boolean sampleOnStartup)
			throws IllegalGroupOperationException, IllegalMTSOperationException {

		// A task with an already registered key replaces the earlier one in the local map.
		tasks.put(task.getTaskKey(), task);

		String taskStatisticsKey = getTaskStatisticsKeyForTask(task);
		TaskStatistics taskStatistics = tasksStatistics.get(taskStatisticsKey);
		// The statistics entry is created once per key; later tasks with the same key reuse it.
		if (taskStatistics == null) {
			taskStatistics = new TaskStatistics(taskStatisticsKey);
			tasksStatistics.put(taskStatisticsKey, taskStatistics);
			logger.log(5, "7900214", new Object[]{taskStatisticsKey});
		}

		// The statistics entry already exists before MTS can run the task, which notifyLifeCycle
		// relies on since it looks the entry up and uses it directly.
		mts.addTask(task.getTaskKey(), task, task.getTaskGroup());

		logger.log(5, "7900201", new Object[]{task.getTaskKey(), task.getTaskGroup()});

		// Resampling happens after MTS registration because MTS addresses the task by its key.
		if (sampleOnStartup)
			resample(task.getTaskKey());

	}

	@Override
	public void terminateTask(TaskKey taskKey) throws IllegalMTSOperationException {
		// MTS is called first, so if it throws, the task stays in the local map.
		mts.terminate(taskKey);
		tasks.remove(taskKey);
		logger.log(5, "7900202", new Object[]{taskKey});
	}

	@Override
	public void terminateAllTasks() {

		mts.terminateAll();
		tasks.clear();
		// Unlike terminateTask, this also drops every statistics entry.
		tasksStatistics.clear();
		logger.log(5, "7900203");

	}

	@Override
	public void reschedule(TaskKey taskKey) throws IllegalMTSOperationException {
		mts.reschedule(taskKey);
		logger.log(5, "7900204", new Object[]{taskKey});
	}

	@Override
	public void resample(TaskKey taskKey) throws IllegalMTSOperationException {
		mts.resample(taskKey);
		logger.log(5, "7900205", new Object[]{taskKey});
	}



	@Override
	public void pauseTask(TaskKey taskKey) throws IllegalMTSOperationException {

		mts.pause(taskKey);
		logger.log(5, "7900206", new Object[]{taskKey});

	}

	@Override
	public void resumeTask(TaskKey taskKey) throws IllegalMTSOperationException {

		mts.resume(taskKey);
		logger.log(5, "7900207", new Object[]{taskKey});

	}

	@Override
	public void pauseAllTasks() throws IllegalMTSOperationException {

		mts.pauseAll();
		logger.log(5, "7900208");

	}

	@Override
	public void resumeAllTasks() throws IllegalMTSOperationException {

		mts.resumeAll();
		logger.log(5, "7900209");

	}

	@Override
	public void addMTSListener(MTSListener listener) {
		// Listeners are held by MTS itself, not by this manager.
		mts.addMTSListener(listener);
	}

	@Override
	public void removeMTSListener(MTSListener listener) {
		mts.removeMTSListener(listener);
	}

	@Override
	public RegularTask getTask(TaskKey taskKey) {
		return tasks.get(taskKey);
	}

	@Override
	public List<IVPMessage> generateIVPMessages() {

		// Always returns a new empty list.
		List<IVPMessage> messages = new ArrayList<IVPMessage>();

		return messages;
	}

	@Override
	public TaskStatistics getTaskStatistics(String taskStatisticsKey) {
		return tasksStatistics.get(taskStatisticsKey);
	}

	/**
	 * resets the statistics of all the tasks
	 */
	public void resetStatistics() {

		Iterator<TaskStatistics> statisticsIter = tasksStatistics.values().iterator();
		while (statisticsIter.hasNext()) {
			TaskStatistics taskStatistics = statisticsIter.next();
			taskStatistics.resetStatistics();
		}
	}



	@Override
	public void notifyLifeCycle(Object taskKeyObject, Task task, String lifeCycle) {

		// The cast assumes every task reported by MTS is a RegularTask.
		RegularTask regularTask = (RegularTask) task;
		TaskId taskId = regularTask.getTaskKey().getTaskId();
		String taskStatisticsKey = getTaskStatisticsKeyForTask(regularTask);
		// One timestamp serves both the file mapping times and the task's own times.
		long time = Util.getI3CurrenTime();

		if (task instanceof MapperTask) {
			updateFileMappingStartTime((MapperTask) task, lifeCycle, time);
		}

		// A task moving to the sleeping queue before any execution, with the counter at 0, records
		// no end time or duration.
		if (lifeCycle.equals("RUN")) {
			regularTask.setLastExecutionStart(time);
			logger.log(5, "7900211", new Object[]{taskId.getTaskIdString()});
		} else if (lifeCycle.equals("AT_SLEEPING_QUEUE")
				&& regularTask.getExecutionsCounter() > 0) {
			regularTask.setLastExecutionEnd(time);

			logger.log(5, "7900212", new Object[]{taskId.getTaskIdString()});
			// Dividing by 1000 and then 60 with integer arithmetic turns milliseconds into whole
			// minutes; for example, 150000 gives 2.
			logger.log(5, "7900213", new Object[]{taskId.getTaskIdString(), regularTask
					.getLastExecutionDuration()
					/ 1000 / 60});

			TaskStatistics taskStatistics = tasksStatistics.get(taskStatisticsKey);
			// Adds the duration to the entry shared by every task with the same statistics key.
			taskStatistics.addExecution(regularTask
					.getLastExecutionDuration());
		}
	}

	/**
	 * Mirrors the task timing onto the file in the data repository: "RUN" sets the mapping start
	 * time for the id's FileId.
	 */
	private void updateFileMappingStartTime(MapperTask task, String lifeCycle, long time) {
		MapperTaskId taskId = (MapperTaskId) task.getTaskKey().getTaskId();
		FileId fileId = taskId.getFileId();
		if (lifeCycle.equals("RUN")) {
			DataRepositoryManager.getPriorityDataFacade().setFileMappingStartTime(fileId, time);
		} else if (lifeCycle.equals("AT_SLEEPING_QUEUE")
				&& (task.getExecutionsCounter() > 0 | task.getLastRunFailureException() != null)) {
			DataRepositoryManager.getPriorityDataFacade().setFileMappingEndTime(fileId, time);
		}
	}


	/**
	 * Each of these methods builds a fresh TaskKey around a new id of the matching kind; none of
	 * them looks up or registers a task.
	 */
	@Override
	public TaskKey getTaskKeyForInstancesTask() {

		TaskId taskId = new InstancesTaskId();
		return new TaskKey(taskId);

	}

	@Override
	public TaskKey getTaskKeyForFilesTask(InstanceId instanceId) {

		TaskId taskId = new FilesTaskId(instanceId);
		return new TaskKey(taskId);

	}

	@Override
	public TaskKey getTaskKeyForMapperTask(FileId fileId) {

		TaskId taskId = new MapperTaskId(fileId);
		return new TaskKey(taskId);

	}

	@Override
	public TaskKey getTaskKeyForInventoryTask() {
		TaskId taskId = new InventoryTaskId();
		return new TaskKey(taskId);
	}

	@Override
	public TaskKey getTaskKeyForDiscoveryTask() {
		TaskId taskId = new DiscoveryTaskId();
		return new TaskKey(taskId);
	}

	@Override
	public TaskKey getTaskKeyForArrayConfigurationTask(ArrayId arrayId) {

		TaskId taskId = new ArrayConfigurationTaskId(arrayId);
		return new TaskKey(taskId);
	}

	@Override
	public TaskKey getTaskKeyForArrayStatisticsTask(ArrayId arrayId) {
		TaskId taskId = new ArrayStatisticsTaskId(arrayId);
		return new TaskKey(taskId);
	}



	@Override
	public TaskKey getTaskKeyForFileCleanerTask(FileId fileId) {

		TaskId taskId = new FileCleaningTaskId(fileId);
		return new TaskKey(taskId);

	}

	@Override
	public TaskKey getTaskKeyForStatisticsFileCleanerTask() {
		TaskId taskId = new StatisticsFileCleaningTaskId();
		return new TaskKey(taskId);
	}

	@Override
	public TaskKey getTaskKeyForAgentStatisticsTask() {
		TaskId taskId = new AgentStatisticsTaskId();
		return new TaskKey(taskId);
	}


	/**
	 * The task type alone is the key, except for three types that append their target: a Mapping
	 * task becomes "Mapping for " plus its FileId's instance id, and the two array types append
	 * the array id. The id must be of the matching class, or the cast fails.
	 */
	@Override
	public String getTaskStatisticsKeyForTask(RegularTask task) {
		String taskType = task.getTaskType();
		String key = taskType;
		if (taskType.equals("Mapping")) {
			MapperTaskId taskId = (MapperTaskId) task.getTaskKey().getTaskId();
			InstanceId instanceId = taskId.getFileId().getInstanceId();
			key += " for " + instanceId.toString();
		} else if (taskType.equals("ArrayConfiguration")) {
			ArrayConfigurationTaskId taskId = (ArrayConfigurationTaskId) task.getTaskKey().getTaskId();
			ArrayId arrayId = taskId.getArrayId();
			key += " for " + arrayId.toString();
		} else if (taskType.equals("ArrayStatistics")) {
			ArrayStatisticsTaskId taskId = (ArrayStatisticsTaskId) task.getTaskKey().getTaskId();
			ArrayId arrayId = taskId.getArrayId();
			key += " for " + arrayId.toString();
		}
		return key;
	}

	/**
	 * Returns a summary of tasks’ statistics of the last statistics log interval and since startup,
	 * then resets the interval statistics
	 */
	public String getTasksStatisticsSummary() {

		// Built by string concatenation; HashMap iteration below gives no fixed order of task
		// types.
		String output = "";
		String statisticsPeriod = getStatisticsPeriod();
		String timeSinceStartup = getTimeSinceStartup();

		Iterator<String> taskStatisticsIter = tasksStatistics.keySet().iterator();
		while (taskStatisticsIter.hasNext()) {
			String taskStatisticsKey = taskStatisticsIter.next();
			TaskStatistics taskStatistics = tasksStatistics.get(taskStatisticsKey);

			output += "\n\tStatistics for tasks of type \"" + taskStatisticsKey + "\".\n";
			output += "\tOver last " + statisticsPeriod + "\n";

			// Zero interval executions print a placeholder instead of a duration line.
			if (taskStatistics.getExecutionsCount() == 0) {
				output += "\t(No tasks were run)\n";
			} else {
				output += "\tDuration:" + taskStatistics.getDuration() + ". Executions:" + taskStatistics
						.getExecutionsCount() + "\n";
			}

			output += "\tSince startup (" + timeSinceStartup + ")\n";
			if (taskStatistics.getExecutionsCountSinceStartup() == 0) {
				output += "\t(No tasks were run)\n";
			} else {
				output += "\tDuration:" + taskStatistics.getDurationSinceStartup()
						+ ". Executions:"
						+ taskStatistics
								.getExecutionsCountSinceStartup()
						+ "\n";
			}
		}

		// The call goes through the facade, which is this same instance, so reading the summary
		// also starts a new interval; lastResetTime is then set so the next period is measured
		// from now.
		getStatisticsFacade().resetStatistics();
		lastResetTime = Util.getI3CurrenTime();
		return output;

	}

	public String getStatisticsPeriod() {
		// Elapsed time since the last summary reset, in clock format.
		return Util.getClockFormatFromMiliseconds(Util.getI3CurrenTime() - lastResetTime);
	}

	public String getTimeSinceStartup() {
		// Elapsed time since agent startup, in clock format.
		return Util.getClockFormatFromMiliseconds(Util.getI3CurrenTime() - Util.getStartupTime());
	}

	@Override
	public void printAllTAsks() {

		logger.fine("Tasks List:\n");
		Iterator<TaskKey> tasksIter = tasks.keySet().iterator();
		while (tasksIter.hasNext()) {
			TaskKey key = tasksIter.next();
			logger.fine("Key:" + key + "\n");
			TaskId taskId = key.getTaskId();

			// Only mapper keys get an extra line with their FileId.
			if (taskId instanceof MapperTaskId) {
				logger.fine("\tFileId:" + ((MapperTaskId) taskId).getFileId().toString() + "\n");
			}

		}
	}

}

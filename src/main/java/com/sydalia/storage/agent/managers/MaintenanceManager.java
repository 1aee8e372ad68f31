/*
 * At startup, builds a statistics-file cleaning task and an agent statistics task, both carrying
 * DummyTaskObject payloads, and adds them to a Maintenance group created with size 1. The single
 * MaintenanceManager is created lazily by the synchronized getInstance. Shutdown terminates the
 * statistics-file cleaning task and logs a failure at level 2 instead of throwing.
 */
package com.sydalia.storage.agent.managers;

import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.ivp.IVPMessage;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.tasks.AgentStatisticsTask;
import com.sydalia.storage.agent.tasks.StatisticsFileCleaningTask;
import com.sydalia.storage.agent.tasks.TaskKey;
import com.sydalia.storage.agent.tasks.objects.DummyTaskObject;

import java.util.List;

public class MaintenanceManager implements MaintenanceManagerAPI {

	private static LogServices logger = AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.MaintenanceManager);

	private static MaintenanceManager instance;

	public static synchronized MaintenanceManager getInstance() {
		if (instance == null)
			instance = new MaintenanceManager();
		return instance;
	}

	private MaintenanceManager() {
	}

	@Override
	public void startup() throws Exception {
		logger.log(3, "7990000", new Object[] { "MaintenanceManager" });

		TasksManagerAPI tasksManager = TasksManager.getTaskManagerFacade();
		TaskKey taskKey = tasksManager.getTaskKeyForStatisticsFileCleanerTask();
		DummyTaskObject taskObject = new DummyTaskObject();
		// The cleaning task gets 900000L as its second constructor argument, and the statistics
		// task gets 3600000L.
		StatisticsFileCleaningTask cleaningTask = new StatisticsFileCleaningTask(taskKey, 900000L, taskObject);

		taskKey = tasksManager.getTaskKeyForAgentStatisticsTask();
		taskObject = new DummyTaskObject();
		AgentStatisticsTask statisticsTask = new AgentStatisticsTask(taskKey, 3600000L, taskObject);
		// The group is added before both tasks, and each task is added with false as the second
		// argument. Any failure is logged and rethrown, so startup fails.
		try {
			tasksManager.addGroup("Maintenance", 1);
			tasksManager.addTask(cleaningTask, false);
			tasksManager.addTask(statisticsTask, false);
			logger.log(3, "7990001", new Object[] { "Agent Statistics " });
			logger.log(3, "7990001", new Object[] { "Statistics File Cleaning" });
		} catch (Exception e) {
			logger.log(1, "7990002", new Object[] { "Maintenance" }, e);
			throw e;
		}
	}

	@Override
	public void shutDown() {
		TasksManagerAPI tasksManager = TasksManager.getTaskManagerFacade();
		logger.log(3, "7990003", new Object[] { "MaintenanceManager" });
		// A termination failure is logged and swallowed, so shutDown does not throw from here.
		try {
			tasksManager.terminateTask(tasksManager.getTaskKeyForStatisticsFileCleanerTask());
		} catch (IllegalMTSOperationException e) {
			logger.log(2, "7990004", new Object[] { "MaintenanceManager" }, e);
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public void verify() {

	}

	@Override
	public List<IVPMessage> generateIVPMessages() {
		return null;

	}

}

package com.sydalia.storage.agent.managers;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.logger.AspectLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts and stops the storage agent managers as one unit. The tasks manager comes first because
 * the other managers add their groups and tasks to it; shutdown runs in the reverse order.
 */
public class StorageExtensionManager {

	private static LogServices logger = AspectLogger.getLogger(AspectLogger.LoggerType.MAIN, null);

	private static StorageExtensionManager instance;

	/**
	 * The managers in startup order.
	 */
	private List<ManagerAPI> managers;

	public static synchronized StorageExtensionManager getInstance() {
		if (instance == null)
			instance = new StorageExtensionManager();
		return instance;
	}

	private StorageExtensionManager() {
		managers = new ArrayList<ManagerAPI>();
		managers.add(TasksManager.getManagerFacade());
		managers.add(AdaptorsManager.getInstance());
		managers.add(ArraysManager.getInstance());
		managers.add(FilesManager.getManagerFacade());
		managers.add(PriorityManager.getInstance());
		managers.add(MaintenanceManager.getInstance());
	}

	/**
	 * Starts every manager in order; the first failure is rethrown and the later managers are not
	 * started.
	 */
	public void startup() throws Exception {
		for (ManagerAPI manager : managers) {
			manager.startup();
		}
	}

	/**
	 * Shuts the managers down in reverse order; a failing manager does not keep the others
	 * running.
	 */
	public void shutDown() {
		for (int i = managers.size() - 1; i >= 0; i--) {
			try {
				managers.get(i).shutDown();
			} catch (Exception e) {
				logger.log(2, "StorageExtensionManager shutdown failed for " + managers.get(i).getClass().getSimpleName(), e);
			}
		}
	}
}

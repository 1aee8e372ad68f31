/*
 * Runs a tree of server groups on one task pool. The servers of a group run in parallel, and its
 * subgroups start only after all of those servers succeed. scanServers, called on the root,
 * creates the pool, queues the root and blocks until it is done. Each group's doWork queues its
 * servers, waits for each one, merges their action items, then queues its subgroups the same way.
 * When any server reports an error, every server in the subtrees below is marked as unable to run,
 * and the subgroups are not run. The merged action items travel up the tree through m_items.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.update.core.registry.UpdateRegistrySettings;
import com.sydalia.infra.update.core.server.ServerWithUpdates;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.RunnableListItem;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolInterface;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;

import java.util.LinkedList;
import java.util.List;

/**
 * One node of the tree. It runs as a pool task, and its children run on the same pool.
 */
public class ServersGroupUpdatesInstaller extends RunnableListItem
{
	private String m_alias;
	private List<ServerUpdatesInstaller> m_servers;
	/**
	 * Run only by runGroups. That step is reached only when no server of this group failed.
	 */
	private List<ServersGroupUpdatesInstaller> m_subGroups;

	private UpdatesApplyParameters m_parameters;
	private TaskPoolInterface m_pool;
	private volatile ActionItems m_items; // set on a pool thread and read by the caller

	public ServersGroupUpdatesInstaller(String alias)
	{
		super();
		m_alias = alias;
		m_servers = new LinkedList<ServerUpdatesInstaller>();
		m_subGroups = new LinkedList<ServersGroupUpdatesInstaller>();
	}

	/**
	 * The created installer narrows its updates to the restart update when the mode is
	 * RESTART_INSTALL.
	 */
	public void addServer(ServerWithUpdates serverWithUpdates, UpdatesApplyParameters parameters) throws PssInternalException
	{
		ServerUpdatesInstaller server = new ServerUpdatesInstaller(serverWithUpdates.getServer(),
				serverWithUpdates.getUpdates(),
				parameters);
		m_servers.add(server);
	}

	public void addSubGroup(ServersGroupUpdatesInstaller group)
	{
		m_subGroups.add(group);
	}

	/**
	 * Entry point for the root group. It returns only after the whole tree has finished. It then
	 * asks the progress to check for failures and checks the root's own runnable state.
	 */
	public ActionItems scanServers(UpdatesApplyParameters parameters) throws PssInternalException
	{
		m_parameters = parameters;

		TaskPoolSettings settings = new TaskPoolSettings("updates", 0, UpdateRegistrySettings.getInstance().getInstallersPoolSize(), 0);
		TaskPoolInterface pool = new TaskPool(settings);
		pool.start();
		// Sets m_pool and resets the runnable. doWork and every child initialization read m_pool.
		initialize(m_parameters, pool);

		m_pool.addTask(this);
		m_pool.waitUntilAllComplete(true);

		parameters.getProgress().checkErrorForFailed(parameters.getMode(), parameters.getGuiApi());
		runnableVerifyOk();

		// m_items is null only if doWork never ran.
		if (m_items == null)
		{
			InfraException exception = new InfraException(null, "internal updates mechnism error - action items are not initialized");
			exception.addLogAdditionalParameter(m_servers);
			exception.addLogAdditionalParameter(m_subGroups);
			throw exception;
		}

		return m_items;
	}

	@Override
	protected void doWork() throws PssInternalException
	{
		// A new collection is made on each run, so a requeued group does not carry items from an
		// earlier run.
		m_items = new ActionItems();

		runServers();
		runGroups();
	}

	private void runGroups() throws PssInternalException
	{
		// Each subgroup gets the shared parameters and pool, and is reset before queueing.
		for (ServersGroupUpdatesInstaller group : m_subGroups)
		{
			group.initialize(m_parameters, m_pool);
			m_pool.addTask(group);
		}

		Throwable error = null;

		// Waits for every subgroup even after a failure and keeps the last error seen. The items
		// of failed subgroups are merged too.
		for (ServersGroupUpdatesInstaller group : m_subGroups)
		{
			group.runnableWaitUntilDone(false);
			if (group.runnableGetError() != null)
				error = group.runnableGetError();

			// Reads the child's volatile field, which was set on that child's pool thread.
			m_items.add(group.m_items);
		}

		if (error != null)
			throw new InfraException(error, "some of the servers installations failed");
	}

	private void runServers() throws PssInternalException
	{
		// Every server is queued before any wait, so they run in parallel up to the pool size.
		for (ServerUpdatesInstaller server : m_servers)
		{
			server.initialize(m_parameters);
			m_pool.addTask(server);
		}

		boolean hadError = false;

		for (ServerUpdatesInstaller server : m_servers)
		{
			server.runnableWaitUntilDone(false);
			// Non-null only when a server task failed outside its own catch. The method throws at
			// once and does not wait for the servers still running.
			Throwable error = server.runnableGetError();
			if (error != null)
				throw new InfraException(error, "internal error in updates mechanism");

			// A reported update failure marks the whole subtree below as unable to run. hadError
			// keeps this to a single pass.
			if (server.isErrorReported() && !hadError)
			{
				hadError = true;
				updateGroupsStatusToCannotRun();
			}

			m_items.add(server.getActionItems());
		}

		// Thrown only after every server has finished and its items are merged. This stops doWork
		// before runGroups.
		if (hadError)
			throw new InfraException(null, "some of the servers installations failed");
	}

	/**
	 * Due to an error on another server the server cannot run now
	 * 
	 * @throws PssInternalException
	 */
	private void updateGroupsStatusToCannotRun() throws PssInternalException
	{
		// Mutual recursion with updateGroupsAndServersStatusToCannotRun covers every level. For
		// example, a root with child C and grandchild G marks C's servers and then G's.
		for (ServersGroupUpdatesInstaller group : m_subGroups)
		{
			group.initialize(m_parameters, m_pool);
			group.updateGroupsAndServersStatusToCannotRun();
		}
	}

	private void updateGroupsAndServersStatusToCannotRun() throws PssInternalException
	{
		for (ServerUpdatesInstaller server : m_servers)
		{
			// These servers were never queued. initialize registers them with the progress before
			// the message is set.
			server.initialize(m_parameters);
			server.updateServerStatusToCannotRun();
		}

		updateGroupsStatusToCannotRun();
	}

	private void initialize(UpdatesApplyParameters parameters, TaskPoolInterface pool) throws PssInternalException
	{
		m_parameters = parameters;
		m_pool = pool;
		runnableReset();
	}

	public String toString()
	{
		return toString("");
	}

	/**
	 * Each nesting level adds three spaces to the prefix. A subgroup of the root prints its lines
	 * with "   " in front.
	 */
	public String toString(String prefix)
	{
		StringBuilder result = new StringBuilder();

		result.append(prefix + m_alias + " start\n");

		if (m_servers.size() == 0)
			result.append(prefix + "no servers\n");
		else
		{
			result.append(prefix + "servers:\n");
			for (ServerUpdatesInstaller installer : m_servers)
				result.append(prefix + installer.toString() + "\n");
		}

		if (m_subGroups.size() == 0)
			result.append(prefix + "no sub groups\n");
		else
		{
			result.append(prefix + "sub-groups:\n");
			for (ServersGroupUpdatesInstaller group : m_subGroups)
				result.append(group.toString(prefix + "   "));
		}

		result.append(prefix + m_alias + " end\n");

		return result.toString();
	}

}

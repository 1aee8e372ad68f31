package com.sydalia.infra.db;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessages;

import java.util.LinkedList;

/**
 * A list of instances; loaders return a new list, empty when nothing matches.
 */
public class DbInstances extends LinkedList<DbInstance>
{
	private static final String QUERIES_FILE = "in_db_instances.xml";

	/**
	 * @param queryName
	 * @param bind
	 * @return
	 * @throws PssInternalException
	 */
	private static DbInstances load(final String queryName, final QuickBind bind) throws PssInternalException
	{
		// Bind values are positional, so each loader adds them in the order its query expects.
		final I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, bind.getVariables());

		final DbInstances dbInstances = new DbInstances();
		while (query.skipToNextRow()) {
			final DbInstance dbInstance = new DbInstance(query.getCurrentRowValues(), "");
			dbInstances.add(dbInstance);
		}

		return dbInstances;
	}

	/**
	 * Load list by proxy and technology code
	 * 
	 * @param dbProxy
	 * @param technologyCode
	 * @param includeUnmonitored
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstances loadByTechnology(final DbProxy dbProxy, final TechnologyCode technologyCode,
			final boolean includeUnmonitored) throws PssInternalException
	{
		final QuickBind bind = new QuickBind();
		bind.add(technologyCode);
		bind.add(dbProxy);
		// The flag is inverted: true is bound when unmonitored instances should be left out.
		bind.add(includeUnmonitored == false);
		return load("GetInstancesByTechnologyAndProxy", bind);
	}

	/**
	 * Load list by proxy and technology
	 * 
	 * @param dbProxy
	 * @param dbTechnology
	 * @param includeUnmonitored
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstances loadByTechnology(final DbProxy dbProxy, final DbTechnology dbTechnology,
			final boolean includeUnmonitored) throws PssInternalException
	{
		return loadByTechnology(dbProxy, dbTechnology.getTechnologyCode(), includeUnmonitored);
	}

	/**
	 * Load list by technology
	 * 
	 * @param technologyCode
	 * @param includeUnmonitored
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstances loadByTechnologyOnAllProxies(final TechnologyCode technologyCode,
			final boolean includeUnmonitored) throws PssInternalException
	{
		final QuickBind bind = new QuickBind();
		bind.add(technologyCode);
		bind.add(includeUnmonitored == false);
		return load("GetInstancesByTechnology", bind);
	}

	/**
	 * Load list by technology
	 * 
	 * @param dbTechnology
	 * @param includeUnmonitored
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstances loadByTechnologyOnAllProxies(final DbTechnology dbTechnology,
			final boolean includeUnmonitored) throws PssInternalException
	{
		return loadByTechnologyOnAllProxies(dbTechnology.getTechnologyCode(), includeUnmonitored);
	}

	/**
	 * Load list by proxy
	 * 
	 * @param dbProxy
	 * @param includeUnmonitored
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstances loadByProxy(final DbProxy dbProxy, final boolean includeUnmonitored)
			throws PssInternalException
	{
		final QuickBind bind = new QuickBind();
		// For this query the monitored flag is bound before the proxy, unlike loadByTechnology.
		bind.add(includeUnmonitored == false);
		bind.add(dbProxy);
		return load("GetInstancesByProxyId", bind);
	}

	/**
	 * Load list by server
	 * 
	 * @param dbServer
	 * @param includeUnmonitored
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstances loadByServer(final DbServer dbServer, final boolean includeUnmonitored)
			throws PssInternalException
	{
		final QuickBind bind = new QuickBind();
		bind.add(dbServer);
		bind.add(includeUnmonitored == false);
		return load("GetInstancesByServerId", bind);
	}

	/**
	 * Load list by cluster
	 * 
	 * @param dbCluster
	 * @param includeUnmonitored
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstances loadByCluster(final DbCluster dbCluster, final boolean includeUnmonitored)
			throws PssInternalException
	{
		final QuickBind bind = new QuickBind();
		bind.add(dbCluster);
		bind.add(includeUnmonitored == false);
		return load("GetInstancesByCluster", bind);
	}

	/**
	 * Filter list based on technology code
	 * 
	 * @param technologyCode
	 * @return
	 */
	public DbInstances filterByTechnology(final TechnologyCode technologyCode) throws PssInternalException
	{
		final DbInstances filtered = new DbInstances();
		for (final DbInstance dbInstance : this)
			if (dbInstance.getTechnologyCode().equals(technologyCode))
				filtered.add(dbInstance);
		return filtered;
	}

	/**
	 * Filter list based on monitored flag
	 * 
	 * @param monitored
	 * @return
	 * @throws PssInternalException
	 */
	public DbInstances filterByMonitored(final boolean monitored) throws PssInternalException
	{
		final DbInstances filtered = new DbInstances();
		for (final DbInstance dbInstance : this)
			if (dbInstance.getMonitored() == monitored)
				filtered.add(dbInstance);
		return filtered;
	}

	/**
	 * Filter list based on name
	 * 
	 * @param name
	 * @return
	 * @throws PssInternalException
	 */
	public DbInstances filterByName(final String name) throws PssInternalException
	{
		final DbInstances filtered = new DbInstances();
		for (final DbInstance dbInstance : this)
			if (dbInstance.getName().equals(name))
				filtered.add(dbInstance);
		return filtered;
	}

	/**
	 * Filter list based on server
	 * 
	 * @param dbServer
	 * @return
	 * @throws PssInternalException
	 */
	public DbInstances filterByServer(final DbServer dbServer) throws PssInternalException
	{
		final DbInstances filtered = new DbInstances();
		for (final DbInstance dbInstance : this)
			if (dbInstance.getServer().equals(dbServer))
				filtered.add(dbInstance);
		return filtered;
	}

	/**
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstances loadAllOnAllProxies(final boolean includeUnmonitored) throws PssInternalException
	{
		final QuickBind bind = new QuickBind();
		bind.add(includeUnmonitored == false);
		return load("GetAllInstances", bind);
	}

	/**
	 * Load all instance of an environment
	 * 
	 * @param dbEnvironment
	 * @param includeUnmonitored
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstances loadByEnvironment(final DbEnvironment dbEnvironment, final boolean includeUnmonitored)
			throws PssInternalException
	{
		final QuickBind bind = new QuickBind();
		bind.add(includeUnmonitored == false);
		bind.add(dbEnvironment);

		return load("GetByEnvironment", bind);
	}

	/**
	 * Load all instance of an environment and a technology
	 * 
	 * @param dbEnvironment
	 * @param technologyCode
	 * @param includeUnmonitored
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstances loadByEnvironmentAndTechnology(final DbEnvironment dbEnvironment,
			final TechnologyCode technologyCode, final boolean includeUnmonitored) throws PssInternalException
	{
		final QuickBind bind = new QuickBind();
		// The order here is flag, then technology, then environment; changing it shifts every
		// value to another placeholder.
		bind.add(includeUnmonitored == false);
		bind.add(technologyCode);
		// The environment is bound after the technology
		bind.add(dbEnvironment);

		return load("GetByEnvironmentAndTechnology", bind);
	}

	/**
	 * @return
	 * @throws PssInternalException
	 */
	public String getNiceDescription() throws PssInternalException
	{
		final StringBuilder result = new StringBuilder();
		for (final DbInstance dbInstance : this)
			result.append(dbInstance.getNiceDescription() + "\n");
		return result.toString();
	}

	/**
	 * @return
	 * @throws PssInternalException
	 */
	public UiMessages getDescription() throws PssInternalException
	{
		final UiMessages messages = new UiMessages();
		for (final DbInstance dbInstance : this)
			messages.add(dbInstance.getDescription());
		return messages;
	}

	/**
	 * Return the list of all deleted instances for given proxy and technology
	 * 
	 * @param dbProxy
	 * @param technologyCode
	 * @return
	 * @throws PssInternalException
	 */
	public static I3DbQuery getDeletedInstances(final DbProxy dbProxy, final TechnologyCode technologyCode)
			throws PssInternalException
	{
		// The query object is returned unread; the caller walks its rows.
		final QuickBind bind = new QuickBind();
		bind.add(technologyCode);
		bind.add(dbProxy);

		final I3DbQuery query = new I3DbQuery("GetDeletedInstancesByProxyAndTechnology", QUERIES_FILE,
				bind.getVariables());

		return query;
	}

	/**
	 * @param id
	 * @return
	 * @throws PssInternalException
	 */
	public DbInstance getByInstanceId(final int id) throws PssInternalException
	{
		// Returns the first match or null when the id is not in the list.
		for (final DbInstance dbInstance : this)
			if (dbInstance.getId() == id)
				return dbInstance;

		return null;
	}

	/**
	 * @return
	 * @throws PssInternalException
	 */
	public DbServers getServers() throws PssInternalException
	{
		final DbServers dbServers = new DbServers();
		for (final DbInstance dbInstance : this)
			dbServers.addIfNotExists(dbInstance.getServer());
		return dbServers;
	}

	/**
	 * Add instance if not exists
	 * 
	 * @param dbInstance
	 * @return true if added
	 */
	public boolean addIfNotExists(final DbInstance dbInstance)
	{
		// Relies on DbInstance.equals; returns false and leaves the list unchanged for a
		// duplicate.
		if (contains(dbInstance))
			return false;

		add(dbInstance);
		return true;
	}
}

/*
 * Holds a list of DbServer rows loaded through named queries in "in_db_servers.xml", with helpers
 * to merge, filter, look up and format them. Each public loader picks a query name from its flags,
 * fills a Parameters object and hands both to loadByQuery. loadByQuery runs the query and builds
 * one DbServer per row. When the PmdbManager singleton is not ready, it instead returns a
 * one-element list from getServer(null). The filter and lookup methods build new results and leave
 * this list unchanged; only the two add methods change it.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;
import java.util.LinkedList;

public class DbServers extends LinkedList<DbServer>
{
	private static final String QUERIES_FILE = "in_db_servers.xml";
	
	public static DbServers loadAll(boolean onlyWithBa, boolean includeUnmonitored) throws PssInternalException
	{
		String queryName;
		if (onlyWithBa)
		{
			queryName = "GetAllServersWithBa";
		}
		else
		{
			queryName = "GetAllServers";
		}
		
		Parameters parameters = new Parameters();
		// The query receives the negation of includeUnmonitored, so passing false sends the
		// indication for true; the same inversion is repeated in loadByProxy and loadByName.
		parameters.setParameter("SERVER_MONITORED", DbField.toIndication(!includeUnmonitored));
		
		return loadByQuery(queryName, parameters);
	}
	
	public static DbServers loadByProxy(DbProxy dbProxy, boolean onlyWithBa, boolean includeUnmonitored) throws PssInternalException
	{
		String queryName;
		if (onlyWithBa)
		{
			queryName = "GetServersByProxyWithBa";
		}
		else
		{
			queryName = "GetServersByProxy";
		}
		
		Parameters parameters = new Parameters();
		parameters.setParameter("SERVER_PROXY", dbProxy.getId());
		parameters.setParameter("SERVER_MONITORED", DbField.toIndication(!includeUnmonitored));
		
		return loadByQuery(queryName, parameters);
	}

	public static DbServers loadByName(String name, boolean onlyWithBa, boolean includeUnmonitored) throws PssInternalException
	{
		String queryName;
		if (onlyWithBa)
		{
			queryName = "GetServersByNameWithBa";
		}
		else
		{
			queryName = "GetServersByName";
		}
		
		Parameters parameters = new Parameters();
		parameters.setParameter("SERVER_NAME", name);
		parameters.setParameter("SERVER_MONITORED", DbField.toIndication(!includeUnmonitored));
		
		return loadByQuery(queryName, parameters);
	}
	
	public static DbServers loadByEnvironment(DbEnvironment dbEnvironment) throws PssInternalException
	{
		String queryName = "GetAllServersByEnvironment";
		
		Parameters parameters = new Parameters();
		parameters.setParameter("ENVIRONMENT_ID", dbEnvironment.getId());
		
		return loadByQuery(queryName, parameters);
	}
	
	public static DbServers loadByTier(DbAppTier tier) throws PssInternalException
	{
		String queryName = "GetAllServersByTier";
		
		Parameters parameters = new Parameters();
		parameters.setParameter("APPTIER_ID", tier.getId());
		
		return loadByQuery(queryName, parameters);
	}

	/**
	 * Shared by all loaders, so the not-ready fallback below applies to every one of them.
	 */
	private static DbServers loadByQuery(String queryName, Parameters parameters) throws PssInternalException
	{
		PmdbManager pmdbManager = PmdbManager.getInstance();
		// When the manager is not ready, no query runs and both queryName and parameters are
		// ignored. The caller gets exactly one server whatever filter it asked for.
		if (!pmdbManager.isReady())
		{
			DbServers servers = new DbServers();
			servers.add(pmdbManager.getServer(null));
			return servers;
		}
		
		I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, parameters);
		
		DbServers servers = new DbServers();
		while (query.skipToNextRow())
		{
			// Each row's column map is passed with an empty prefix, so DbServer reads the columns
			// under their plain names.
			DbServer server = new DbServer(query.getCurrentRowValues(), "");
			servers.add(server);
		}
		
		return servers;
	}
	
	/**
	 * Merges the argument's servers one by one through addIfNotExists, so duplicates are skipped
	 * by the same equality rule.
	 */
	public void addIfNotExist(DbServers dbServers)
	{
		for (DbServer dbServer : dbServers)
		{
			addIfNotExists(dbServer);
		}
	}
	
	public boolean addIfNotExists(DbServer dbServer)
	{
		// Uses LinkedList.contains(Object), which compares with DbServer.equals, not the String
		// overload further down. Each check is a linear scan, so merging m servers into n costs
		// about n*m comparisons.
		if (contains(dbServer))
		{
			return false;
		}
		
		add(dbServer);
		return true;
	}
	
	public DbServers filterByProxy(DbProxy dbProxy) throws PssInternalException
	{
		DbServers filtered = new DbServers();
		
		for (DbServer dbServer : this)
		{
			// Compared with DbProxy.equals, so a server matches when its proxy is equal to the
			// given one, not only the same instance.
			if (dbServer.getProxy().equals(dbProxy))
			{
				filtered.add(dbServer);
			}
		}
		
		return filtered;
	}
	
	public DbServers filterBySsl(boolean ssl) throws PssInternalException
	{
		DbServers filtered = new DbServers();
		
		for (DbServer dbServer : this)
		{
			if (dbServer.getSsl() == ssl)
			{
				filtered.add(dbServer);
			}
		}
		
		return filtered;
	}
	
	public DbServers filterByConsumer(boolean hasConsumer) throws PssInternalException
	{
		DbServers filtered = new DbServers();
		
		for (DbServer dbServer : this)
		{
			if (dbServer.getConsumer() == hasConsumer)
			{
				filtered.add(dbServer);
			}
		}
		
		return filtered;
	}

	/**
	 * Linear scan that returns the first server with a matching id. If none matches,
	 * mandatory=true throws a DatabaseException naming the id, and mandatory=false returns null.
	 */
	public DbServer getById(int serverId, boolean mandatory) throws PssInternalException
	{
		for (DbServer dbServer : this)
		{
			if (dbServer.getId() == serverId)
			{
				return dbServer;
			}
		}
		
		if (mandatory)
		{
			throw new DatabaseException(null, "server id " + serverId + " not found");
		}
		
		return null;
	}
	
	public DbProxies getProxies() throws PssInternalException
	{
		DbProxies dbProxies = new DbProxies();
		
		for (DbServer dbServer : this)
		{
			// Each server's proxy goes through DbProxies.addIfNotExists, so a proxy shared by
			// several servers is collected once by that class's own check.
			dbProxies.addIfNotExists(dbServer.getProxy());
		}
		
		return dbProxies;
	}
	
	/**
	 * @return nice servers names list
	 * @throws PssInternalException
	 */
	public String getNamesList() throws PssInternalException
	{
		// Joins names with ", " after the first entry. For servers named a, b and c this gives "a,
		// b, c"; an empty list gives "".
		StringBuilder names = new StringBuilder();
		
		boolean first = true;
		
		for (DbServer dbServer : this)
		{
			if (first)
			{
				first = false;
			}
			else
				names.append(", ");
			
			names.append(dbServer.getName());
		}
		
		return names.toString();
	}
	
	
	/**
	 * create a parameter of servers ids to be used in IN clause
	 */
	public String getIdsParameter()
	{
		// Same join as getNamesList, over ids: servers 3 and 7 give "3, 7", and an empty list
		// gives an empty string.
		StringBuilder ids = new StringBuilder();
		
		boolean first = true;
		
		for (DbServer dbServer : this)
		{
			if (first)
			{
				first = false;
			}
			else
				ids.append(", ");
			
			ids.append(Integer.toString(dbServer.getId()));
		}
		
		return ids.toString();
	}
	
	public HashSet<String> getNames() throws PssInternalException
	{
		// A HashSet, so repeated names collapse into one entry and iteration order is not the list
		// order.
		HashSet<String> names = new HashSet<String>();
		
		for (DbServer dbServer : this)
		{
			names.add(dbServer.getName());
		}
		
		return names;
	}
	
	/**
	 * Overload taking a String that matches by exact, case-sensitive name equality. A String
	 * argument binds here rather than to the inherited contains(Object).
	 */
	public boolean contains(String serverName) throws PssInternalException
	{
		for (DbServer dbServer : this)
		{
			if (dbServer.getName().equals(serverName))
			{
				return true;
			}
		}
		
		return false;
	}
}

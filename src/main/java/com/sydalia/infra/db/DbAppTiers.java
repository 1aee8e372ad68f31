/*
 * Holds a list of application tiers and fills it from named queries in its own queries file. Each
 * static loader binds its arguments with QuickBind and passes them to loadByQuery. loadByQuery
 * turns every result row into a DbAppTier through its row constructor and keeps row order. The
 * instance methods merge lists while skipping repeats and collect the environments of the tiers
 * held.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.LinkedList;

public class DbAppTiers extends LinkedList<DbAppTier>
{
	private static final String QUERIES_FILE = "in_db_apptiers.xml";

	/**
	 * The duplicate check uses LinkedList.contains, so it depends on DbAppTier equality and scans
	 * the whole list on each call.
	 */
	public void addIfNotExist(DbAppTier dbAppTier)
	{
		if(!this.contains(dbAppTier))
			this.add(dbAppTier);
	}

	public void addIfNotExist(DbAppTiers dbAppTiers)
	{
		for (DbAppTier dbAppTier : dbAppTiers)
			addIfNotExist(dbAppTier);
	}

	/**
	 * The query is freed in the finally block even when building a tier throws. Rows go through
	 * the DbAppTier row constructor, so each query must also return the environment and technology
	 * type columns. No rows gives an empty list, not null.
	 */
	private static DbAppTiers loadByQuery(String queryId, QuickBind bind) throws PssInternalException
	{
		HashMap<String, String> dbResult;
		I3DbResultSetQuery query = new I3DbResultSetQuery(queryId, QUERIES_FILE, bind.getVariables());
		try
		{
			DbAppTiers dbAppTiers = new DbAppTiers();
			while((dbResult = query.getNext()) != null)
			{
				DbAppTier dbAppTier = new DbAppTier(dbResult);
				dbAppTiers.add(dbAppTier);
			}

			return dbAppTiers;
		}
		finally
		{
			query.free();
		}
	}

	/**
	 * Sorting is left to the named query; the list only keeps the order in which rows arrive.
	 */
	public static DbAppTiers loadByEnvironmentSortedByOrder(DbEnvironment dbEnvironment) throws PssInternalException
	{
		QuickBind bind = new QuickBind();
		bind.add(dbEnvironment);

		return loadByQuery("GetAppTiersByEnvironmentSorted", bind);
	}

	public static DbAppTiers loadByEnvironmentSortedByName(DbEnvironment dbEnvironment) throws PssInternalException
	{
		QuickBind bind = new QuickBind();
		bind.add(dbEnvironment);

		return loadByQuery("GetAppTiersByEnvironmentSortedByName", bind);
	}

	public static DbAppTiers loadByEnvironmentAndTechnologySorted(DbEnvironment dbEnvironment, TechnologyCode technology) throws PssInternalException
	{
		QuickBind bind = new QuickBind();
		bind.add(dbEnvironment);
		bind.add(technology);

		return loadByQuery("GetAppTiersByEnvironmentAndTechnologySorted", bind);
	}

	public static DbAppTiers loadByTechnology(DbTechnology dbTechnology) throws PssInternalException
	{
		// Reduces the technology to its code and uses the code-based overload.
		TechnologyCode technology = dbTechnology.getTechnologyCode();
		return loadByTechnology(technology);
	}

	public static DbAppTiers loadByTechnology(TechnologyCode technology) throws PssInternalException
	{
		QuickBind bind = new QuickBind();
		bind.add(technology);

		return loadByQuery("GetAppTiersByTechnologyCode", bind);
	}
	
	public static DbAppTiers loadByProxyAndTechnology(DbProxy proxy, TechnologyCode technology) throws PssInternalException
	{
		QuickBind bind = new QuickBind();
		bind.add(proxy);
		bind.add(technology);

		return loadByQuery("GetAppTiersByProxyAndTechnologyCode", bind);
	}

	public static DbAppTiers loadAll() throws PssInternalException
	{
		QuickBind bind = new QuickBind();

		return loadByQuery("GetAppTiersAll", bind);
	}

	public static DbAppTiers loadAllIncludeDeleted() throws PssInternalException
	{
		QuickBind bind = new QuickBind();
		
		// Differs from loadAll only in the query id.
		return loadByQuery("GetAppTiersAllIncludeDeleted", bind);
	}

	/**
	 * Each getEnvironment() call runs that tier's load() first; environments are passed to
	 * addIfNotExists in tier order.
	 */
	public DbEnvironments getEnvironments() throws PssInternalException
	{
		DbEnvironments dbEnvironments = new DbEnvironments();

		for (DbAppTier dbAppTier : this)
			dbEnvironments.addIfNotExists(dbAppTier.getEnvironment());

		return dbEnvironments;
	}
}

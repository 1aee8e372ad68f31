package com.sydalia.infra.db;

import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * A list of DbUpdate rows (the state of updates on servers), one element per result row; every
 * load method returns an empty list, not null, when no rows match.
 */
public class DbUpdates extends LinkedList<DbUpdate>
{
	private static final String QUERIES_FILE = "in_db_updates.xml";

	public static DbUpdates loadAll() throws PssInternalException
	{
		return load("GetUpdatesAll", null);
	}

	/**
	 * The updates of the server, the most recently updated first.
	 */
	public static DbUpdates loadByServerSortedByTimeStartingFromNewest(DbServer dbServer) throws PssInternalException
	{
		LinkedList<BindVariable> bindVariables = new LinkedList<BindVariable>();
		bindVariables.add(new BindVariable(1, Integer.toString(dbServer.getId()), "integer"));
		return load("GetUpdatesByServerOrderByTimeDescending", bindVariables);
	}

	/**
	 * The states of the update on all servers.
	 */
	public static DbUpdates loadByUpdateId(UpdateId updateId) throws PssInternalException
	{
		LinkedList<BindVariable> bindVariables = new LinkedList<BindVariable>();
		bindVariables.add(new BindVariable(1, updateId.toString(), "string"));
		return load("GetUpdatesByUpdateCode", bindVariables);
	}

	/**
	 * The states of the update on the servers of the proxy whose completion is $completed, the
	 * earliest updated first.
	 */
	public static DbUpdates loadByProxyUpdateIdAndCompletedOrderByTime(DbProxy dbProxy, UpdateId updateId, boolean completed) throws PssInternalException
	{
		LinkedList<BindVariable> bindVariables = new LinkedList<BindVariable>();
		bindVariables.add(new BindVariable(1, Integer.toString(dbProxy.getId()), "integer"));
		bindVariables.add(new BindVariable(2, updateId.toString(), "string"));
		bindVariables.add(new BindVariable(3, DbField.toIndication(completed), "string"));
		return load("GetUpdatesByProxyUpdateCodeAndCompletedOrderByTime", bindVariables);
	}

	/**
	 * The states of all the given updates on all servers, the most recently updated first.
	 */
	public static DbUpdates loadByUpdatesIdsSortedByTimeStartingFromNewest(UpdatesIds updatesIds) throws PssInternalException
	{
		DbUpdates result = new DbUpdates();
		for (UpdateId updateId : updatesIds)
		{
			result.addAll(loadByUpdateId(updateId));
		}
		
		final HashMap<DbUpdate, Long> times = new HashMap<DbUpdate, Long>();
		for (DbUpdate dbUpdate : result)
		{
			times.put(dbUpdate, dbUpdate.getUpdateTime());
		}
		Collections.sort(result, new Comparator<DbUpdate>()
		{
			public int compare(DbUpdate first, DbUpdate second)
			{
				return times.get(second).compareTo(times.get(first));
			}
		});
		return result;
	}

	private static DbUpdates load(String queryName, List<BindVariable> bindVariables) throws PssInternalException
	{
		DbUpdates result = new DbUpdates();
		I3DbResultSetQuery query = new I3DbResultSetQuery(queryName, QUERIES_FILE, bindVariables);
		try
		{
			HashMap<String, String> row;
			while ((row = query.getNext()) != null)
			{
				result.add(new DbUpdate(row, ""));
			}
		}
		finally
		{
			query.free();
		}
		return result;
	}
}

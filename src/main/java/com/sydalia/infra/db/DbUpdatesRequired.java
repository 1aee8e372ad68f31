package com.sydalia.infra.db;

import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * A list of DbUpdateRequired rows (updates that servers still require), one element per result
 * row; every load method returns an empty list, not null, when no rows match.
 */
public class DbUpdatesRequired extends LinkedList<DbUpdateRequired>
{
	private static final String QUERIES_FILE = "in_db_updates_required.xml";

	public static DbUpdatesRequired loadAll() throws PssInternalException
	{
		return load("GetUpdatesRequiredAll", null);
	}

	public static DbUpdatesRequired loadByServer(DbServer dbServer) throws PssInternalException
	{
		LinkedList<BindVariable> bindVariables = new LinkedList<BindVariable>();
		bindVariables.add(new BindVariable(1, Integer.toString(dbServer.getId()), "integer"));
		return load("GetUpdatesRequiredByServer", bindVariables);
	}

	/**
	 * The servers of the proxy that require the update.
	 */
	public static DbUpdatesRequired loadByUpdateIdAndProxy(UpdateId updateId, DbProxy dbProxy) throws PssInternalException
	{
		LinkedList<BindVariable> bindVariables = new LinkedList<BindVariable>();
		bindVariables.add(new BindVariable(1, updateId.toString(), "string"));
		bindVariables.add(new BindVariable(2, Integer.toString(dbProxy.getId()), "integer"));
		return load("GetUpdatesRequiredByUpdateCodeAndProxy", bindVariables);
	}

	/**
	 * The servers of the entries, each once.
	 */
	public DbServers getServers() throws PssInternalException
	{
		DbServers servers = new DbServers();
		for (DbUpdateRequired required : this)
		{
			DbServer dbServer = required.getServer();
			if (!servers.contains(dbServer))
			{
				servers.add(dbServer);
			}
		}
		return servers;
	}

	private static DbUpdatesRequired load(String queryName, List<BindVariable> bindVariables) throws PssInternalException
	{
		DbUpdatesRequired result = new DbUpdatesRequired();
		I3DbResultSetQuery query = new I3DbResultSetQuery(queryName, QUERIES_FILE, bindVariables);
		try
		{
			HashMap<String, String> row;
			while ((row = query.getNext()) != null)
			{
				result.add(new DbUpdateRequired(row, ""));
			}
		}
		finally
		{
			query.free();
		}
		return result;
	}
}

/*
 * Loads lists of specific dependencies through named queries and can delete every entry of a
 * loaded list. Each static loader binds its parameters and delegates to loadByQuery. loadByQuery
 * reads rows as column-name maps until the query reports no more, and it releases the query in a
 * finally block. delete walks the list and deletes the entries one at a time.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Class that represents a list of specific dependencies.
 */
public class DbSpecificDependencies extends LinkedList<DbSpecificDependency>
{
	private static final String QUERIES_FILE = "in_db_specific_dependencies.xml";

	private static DbSpecificDependencies loadByQuery(String queryName, Parameters parameters) throws PssInternalException
	{
		DbSpecificDependencies dependencies = new DbSpecificDependencies();
		
		// A result-set query is used here, unlike the row-skipping query in the SLA loader, and
		// its fourth argument is null.
		I3DbResultSetQuery query = new I3DbResultSetQuery (queryName, QUERIES_FILE, parameters, null);

		try
		{
			HashMap<String, String> row;
	
			// getNext returns null after the last row, which ends the loop; an empty result
			// returns an empty list.
			while ((row = query.getNext()) != null)
			{
				DbSpecificDependency dependency = new DbSpecificDependency(row);
				dependencies.add(dependency);
			}
			
			return dependencies;
		}
		finally
		{
			// Runs both when the loop completes and when a row constructor throws, so the query is
			// freed on either path.
			query.free();
		}
	}
	
	public static DbSpecificDependencies loadAll() throws PssInternalException
	{	
		return loadByQuery("GetAll", null);
	}
	
	public static DbSpecificDependencies loadByProxy(DbProxy dbProxy) throws PssInternalException
	{
		Parameters parameters = new Parameters();
			
		parameters.setParameter("PROXY_ID", dbProxy.getId());
		
		return loadByQuery("GetByProxy", parameters);
	}
	
	/**
	 * Deletes each loaded dependency in list order, but the list keeps its entries; if one delete
	 * throws, the later entries are left undeleted.
	 */
	public void delete() throws PssInternalException
	{
		for (DbSpecificDependency dependency : this)
		{
			dependency.delete();
		}
	}
	
	public static DbSpecificDependencies loadByFirstId(int id) throws PssInternalException
	{
		Parameters parameters = new Parameters();
		
		// Uses the column constant defined on DbSpecificDependency so the parameter name matches
		// the one that class writes.
		parameters.setParameter(DbSpecificDependency.FIRST, id);
		
		return loadByQuery("GetByFirstId", parameters);
	}
	
	public static DbSpecificDependencies loadBySecondId(int id) throws PssInternalException
	{
		Parameters parameters = new Parameters();

		parameters.setParameter(DbSpecificDependency.SECOND, id);

		return loadByQuery("GetBySecondId", parameters);
	}
}

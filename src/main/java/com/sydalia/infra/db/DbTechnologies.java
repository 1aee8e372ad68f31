/*
 * Loads all technologies with a single query and drops those marked deleted unless deleted ones
 * were asked for. It also finds a loaded technology by its code. Both public loaders share one
 * private loadAll. The query returns deleted rows as well, so the filtering happens in Java.
 */
package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
 * Class that represents the technologies in the database.
 */
public class DbTechnologies extends LinkedList<DbTechnology>
{
	private static final String QUERIES_FILE = "in_db_technologies_new.xml";
	
	public static DbTechnologies loadAll() throws PssInternalException
	{
		return loadAll(false);
	}

	public static DbTechnologies loadAllIncludeDeleted() throws PssInternalException
	{	
		return loadAll(true);
	}
	
	private static DbTechnologies loadAll(boolean includeDeleted) throws PssInternalException
	{
		DbTechnologies dbTechnologies = new DbTechnologies();
		
		// This query returns deleted rows regardless of the flag; the check below removes them
		// when includeDeleted is false.
		I3DbQuery query = new I3DbQuery("GetAllTechnologiesIncludeDeleted", QUERIES_FILE);
		
		while (query.skipToNextRow())
		{
			DbTechnology dbTechnology = new DbTechnology(query.getCurrentRowValues());
			
			// getIsDeleted calls load() on the row-built object before reading the flag.
			if ((includeDeleted==false) && (dbTechnology.getIsDeleted()))
			{
				continue;
			}
			
			dbTechnologies.add(dbTechnology);
		}

		return dbTechnologies;
	}
	
	/**
	 * Linear search that returns the first technology whose code equals the argument, or null when
	 * none match; a null code matches nothing.
	 */
	public DbTechnology getTechnology(String code) throws PssInternalException
	{
		for (DbTechnology dbTechnology : this)
		{
			if (dbTechnology.getCode().equals(code))
			{
				return dbTechnology;
			}
		}
		return null;
	}
	
}

/*
 * Holds limit violations as a list: loadAll runs the GetAll query and turns each returned row into
 * a DbLimitViolation built from the row values with an empty prefix.
 */
package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbLimitViolations extends LinkedList<DbLimitViolation>
{
	public final static String QUERIES_FILE = "in_db_limit_violations.xml";

	public static DbLimitViolations loadAll() throws PssInternalException
	{
		I3DbQuery query = new I3DbQuery("GetAll", QUERIES_FILE);
		return loadByQuery(query);
	}
	
	private static DbLimitViolations loadByQuery(I3DbQuery query) throws PssInternalException
	{
		DbLimitViolations limits = new DbLimitViolations();
		
		while (query.skipToNextRow())
		{
			limits.add(new DbLimitViolation(query.getCurrentRowValues(),
					""));
		}
		return limits;
	}
	
	public static void deleteAll() throws PssInternalException
	{
		// Runs DeleteAll from the same queries file through runAndCheck; no list in memory is
		// touched.
		I3DbQuery.runAndCheck("DeleteAll", QUERIES_FILE);
	}
}

/*
 * Loads dashboard ignores as a list built row by row, either all of them or only those the
 * LoadNotExpired query selects. Each row is passed whole to DbDashboardIgnore's row constructor
 * with an empty prefix.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbDashboardIgnores extends LinkedList<DbDashboardIgnore> {

	private static final String QUERIES_FILE = "in_db_dashboard_ignores.xml";

	private static DbDashboardIgnores loadByQuery(String queryName, Parameters parameters) throws PssInternalException
	{
		I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE,
				parameters);
		DbDashboardIgnores dbDashboardIgnores = new DbDashboardIgnores();
		while (query.skipToNextRow()) {
			DbDashboardIgnore ignore = new DbDashboardIgnore(query.getCurrentRowValues(),
					"");
			dbDashboardIgnores.add(ignore);
		}
		return dbDashboardIgnores;
	}

	public static DbDashboardIgnores loadAll() throws PssInternalException
	{
		// The LoadAll query is run with null parameters.
		return loadByQuery("LoadAll", null);
	}

	public static DbDashboardIgnores loadNotExpired() throws PssInternalException {
		Parameters parameters = new Parameters();
		// The current time, converted with DbField.toTime, is passed under the EXPIRE key for the
		// query to compare against.
		parameters.setParameter(DbDashboardIgnore.EXPIRE, DbField.toTime(System.currentTimeMillis()));
		return loadByQuery("LoadNotExpired", parameters);
	}
}

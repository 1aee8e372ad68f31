/*
 * Loads lists of SLA availability records through named queries in QUERIES_FILE, either every
 * record or those for one environment; both public loaders go through loadAllByQuery.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbInstanceSlaAvailabilities extends LinkedList<DbInstanceSlaAvailability>
{
	private static final String QUERIES_FILE = "in_db_instance_sla_availabilities.xml";

	/**
	 * @param queryName
	 * @param parameters
	 * @return
	 * @throws PssInternalException
	 */
	private static DbInstanceSlaAvailabilities loadAllByQuery(final String queryName, final Parameters parameters)
			throws PssInternalException
	{
		final DbInstanceSlaAvailabilities dbAvailabilities = new DbInstanceSlaAvailabilities();
		final I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, parameters);
		while (query.skipToNextRow()) {
			// Each row's column map becomes one DbInstanceSlaAvailability, built with an empty
			// prefix.
			final DbInstanceSlaAvailability availability = new DbInstanceSlaAvailability(query.getCurrentRowValues(),
					"");
			dbAvailabilities.add(availability);
		}

		// An empty list, not null, is returned when no row matches.
		return dbAvailabilities;
	}

	/**
	 * Load all
	 * 
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstanceSlaAvailabilities loadAll() throws PssInternalException
	{
		return loadAllByQuery("GetAll", null);
	}

	/**
	 * @param dbEnvironment
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstanceSlaAvailabilities loadByEnvironment(final DbEnvironment dbEnvironment)
			throws PssInternalException
	{
		final Parameters parameters = new Parameters();
		// The environment's id is bound under the name ENVIRONMENT_ID for the GetByEnvironment
		// query.
		parameters.setParameter("ENVIRONMENT_ID", dbEnvironment.getId());

		return loadAllByQuery("GetByEnvironment", parameters);
	}
}

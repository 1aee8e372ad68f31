/*
 * Loads environment rows into a list of DbEnvironment objects and finds entries in it by id. Each
 * loader creates a new list and runs a named query from the shared query file. It wraps each row
 * map in a DbEnvironment and frees the query in a finally block. loadAll and loadAllIncludeDeleted
 * both run the include-deleted query and drop deleted environments in Java when asked. The proxy
 * and type loaders pass one parameter and keep every row returned. Both lookups scan the list and
 * throw instead of returning null.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.LinkedList;

public class DbEnvironments extends LinkedList<DbEnvironment> {
	private static final String QUERIES_FILE = "in_db_environments.xml";

	public static DbEnvironments loadAll() throws PssInternalException{
		return loadAll(false);
	}

	public static DbEnvironments loadAllIncludeDeleted() throws PssInternalException{
		return loadAll(true);
	}
	
	/**
	 * Duplicates are found with contains, so DbEnvironment.equals decides; returns false and
	 * leaves the list unchanged when an equal item is already present.
	 */
	public boolean addIfNotExists(DbEnvironment dbEnvironment) {
		if (contains(dbEnvironment)) {
			return false;
		}
		add(dbEnvironment);
		return true;

	}

	/**
	 * Merges in the argument's order, checking each item against the list as it grows, so an item
	 * repeated within the argument is also added only once.
	 */
	public void addIfNotExist(DbEnvironments dbEnvironments) {
		for (DbEnvironment dbEnvironment : dbEnvironments) {
			addIfNotExists(dbEnvironment);
		}
	}

	private static DbEnvironments loadAll(boolean includeDeleted) throws PssInternalException {
		DbEnvironments environments = new DbEnvironments();

		// The same include-deleted query runs for both flag values; with includeDeleted false,
		// deleted rows are skipped below instead.
		I3DbResultSetQuery query = new I3DbResultSetQuery("GetAllEnvironmentsIncludeDeleted", QUERIES_FILE);
		try {
			HashMap<String, String> row;
			while ((row = query.getNext()) != null) {
				DbEnvironment environment = new DbEnvironment(row);
				if (!includeDeleted && environment.getIsDeleted()){
					continue;
				}
				environments.add(environment);
			}
		} finally {
			// Freed in finally so the result set is released even when building a DbEnvironment
			// from a row throws.
			query.free();
		}
		return environments;

	}

	private static DbEnvironments loadByQuery(String queryName, Parameters parameters) throws PssInternalException {
		DbEnvironments environments = new DbEnvironments();
		I3DbResultSetQuery query = new I3DbResultSetQuery(queryName, QUERIES_FILE, parameters, null);
		try {
			HashMap<String,String> row;
			while ((row = query.getNext()) != null) {
				DbEnvironment environment = new DbEnvironment(row);
				environments.add(environment);
			}
		} finally {
			query.free();
		}
		return environments;
	}

	public static DbEnvironments loadByProxy(DbProxy dbProxy) throws PssInternalException {
		Parameters parameters = new Parameters();
		parameters.setParameter("ENVIRONMENT_PROXY", dbProxy.getId());
		return loadByQuery("GetEnvironmentsByProxy", parameters);
	}

	public static DbEnvironments loadByType(DbApplicationType type) throws PssInternalException {
		Parameters parameters = new Parameters();
		parameters.setParameter("ENVIRONMENT_TYPE", type.getId());
		return loadByQuery("GetEnvironmentsByType", parameters);
	}

	/**
	 * Returns the first match in list order; an id not in the list throws InfraException rather
	 * than returning null.
	 */
	public DbEnvironment getById(int environmentId) throws PssInternalException {
		for (DbEnvironment dbEnvironment : this) {
			if (dbEnvironment.getId() == environmentId) {
				return dbEnvironment;
			}
		}
		throw new InfraException(null, "environment not found " + environmentId);
	}

	/**
	 * Same scan as getById but compares the argument with getTranslatedId instead of getId.
	 */
	public DbEnvironment getByTrandlatedId(int environmentIdOnProxy) throws PssInternalException {
		for (DbEnvironment dbEnvironment : this) {
			if (dbEnvironment.getTranslatedId() == environmentIdOnProxy) {
				return dbEnvironment;
			}
		}
		throw new InfraException(null, "environment not found " + environmentIdOnProxy);
	}

}

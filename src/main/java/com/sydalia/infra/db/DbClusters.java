/*
 * Loads lists of clusters from named queries in one queries file. Each result row becomes a
 * cluster built only from its ID column with addMode false. loadAll runs its query with no
 * parameters, and loadByEnvironment filters by the environment id.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
 * Api helper class to operate on the DB objects implementing cluster entity. This class can operate on multiple
 * instances
 */
public class DbClusters extends LinkedList<DbCluster> {

	/** Queries file name. */
	private static final String QUERIES_FILE = "in_db_clusters.xml";

	public static DbClusters loadByQuery(String queryName, Parameters parameters) throws PssInternalException
	{
		DbClusters dbClusters = new DbClusters();
		I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, parameters);
		while (query.skipToNextRow()) {
			int id = query.getCurrentRowColumnValueAsInteger("ID");
			dbClusters.add(new DbCluster(id, false));
		}
		return dbClusters;
	}

	/**
	 * @return All clusters.
	 */
	public static DbClusters loadAll() throws PssInternalException
	{
		return loadByQuery("GetAll", null);
	}

	public static DbClusters loadByEnvironment(DbEnvironment dbEnvironment) throws PssInternalException
	{
		Parameters parameters = new Parameters();
		parameters.setParameter("ENVIRONMENT_ID", dbEnvironment.getId());
		return loadByQuery("GetByEnvironment", parameters);
	}

	/**
	 * Uses the list's equals-based contains, which is a linear scan; a duplicate leaves the list
	 * unchanged and returns false, and a new cluster is appended and returns true.
	 */
	public boolean addIfNotExists(DbCluster dbCluster) {
		if (this.contains(dbCluster)) {
			return false;
		} else {
			this.add(dbCluster);
			return true;
		}
	}
}

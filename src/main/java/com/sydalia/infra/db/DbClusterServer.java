/*
 * Persists one link between a server and a cluster, keyed by a string built from both ids. An
 * object is built either from the two parent objects, which also fixes its key, or from a bare
 * key, in which case loadObject later fills the server and cluster from the CS_SERVER and
 * CS_CLUSTER columns. fillObjectProperties writes those two ids back, and addFieldsForComplexId
 * reuses it so the query key and the stored columns stay the same. The getters call load() before
 * returning a field.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/**
 * Database object of the class DbClusterServer that links a server to a cluster.
 */
public class DbClusterServer extends DatabaseObjectKeyString {

	/** Queries file name. */
	private static final String QUERIES_FILE = "in_db_cluster_server.xml";

	/** Field cluster id in the database table. */
	public static final String CLUSTER = "CS_CLUSTER";

	/** Field server id in the database table. */
	public static final String SERVER = "CS_SERVER";

	/** Server. */
	private DbServer m_server;

	/** Cluster. */
	private DbCluster m_cluster;

	public DbClusterServer(String id, boolean addMode) {
		super(id, addMode);
	}

	public DbClusterServer(DbServer server, DbCluster cluster, boolean addMode) {
		// The key joins the server id and the cluster id with a dash; for example, server 3 and
		// cluster 7 give "3-7".
		super(((server.getId() + "-") + cluster.getId()), addMode);
		m_server = server;
		m_cluster = cluster;
	}

	@Override
	protected void addFieldsForComplexId(Parameters queryParameters)
		throws PssInternalException {
		// Reuses the property filler in database form, so the query key is made of the server and
		// cluster ids.
		fillObjectProperties(queryParameters, true);
	}

	@Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb)
		throws PssInternalException {
		// Both m_server and m_cluster are dereferenced here, so they must be set first, either by
		// the two-object constructor or by loadObject.
		properties.setParameter(SERVER, m_server.getId());
		properties.setParameter(CLUSTER, m_cluster.getId());
	}

	@Override
	protected String getQueriesFile() {
		return QUERIES_FILE;
	}

	@Override
	protected boolean isUpdatable() {
		return true;
	}

	@Override
	protected boolean loadObject(HashMap<String,String> dbResult, UpdateVersion fromVersion) throws PssInternalException {
		String clusterId = dbResult.get("CS_CLUSTER");
		// parseInt throws NumberFormatException if a column is missing or not numeric, and each
		// parent is built from its id alone with addMode false.
		m_cluster = new DbCluster(Integer.parseInt(clusterId), false);
		String serverId = dbResult.get("CS_SERVER");
		m_server = new DbServer(Integer.parseInt(serverId), false);
		return true;
	}

	public DbCluster getCluster() throws PssInternalException {
		load();
		return m_cluster;
	}

	public DbServer getServer() throws PssInternalException {
		load();
		return m_server;
	}

	public static DbClusterServer load(DbServer server, DbCluster cluster,
		boolean mandatory) throws PssInternalException {
		DbClusterServer DbClusterServer = new DbClusterServer(server, cluster,
				false);
		return (DbClusterServer) DbClusterServer.loadObjectFromDb(mandatory);
	}

	public static void cleanDeleted() throws PssInternalException {
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}
}

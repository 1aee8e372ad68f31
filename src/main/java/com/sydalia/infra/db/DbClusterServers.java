package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
   * Represents a list of database objects of the class DbClusterServer.
   */
public class DbClusterServers extends LinkedList<DbClusterServer> {

	/** Queries file name. */
	private static final String QUERIES_FILE = "in_db_cluster_servers.xml";

	/**
	 * Uses the list's equals check, so nothing is added twice when DbClusterServer equality
	 * matches by key; the scan is linear.
	 */
	public void addIfNotExists(DbClusterServer dbInstanceInstallation) {
		if (contains(dbInstanceInstallation))
			return;
		add(dbInstanceInstallation);
	}

	/**
	 * Gets the servers.
	 *
	 * @return the servers
	 * @throws PssInternalException
	 *             the database exception
	 */
	public DbServers getServers() throws PssInternalException {
		// Keeps the link order and adds one server per link, so a server linked twice appears
		// twice.
		DbServers dbServers = new DbServers();
		for (DbClusterServer dbClusterServer : this) {
			// Each getServer call may trigger a database load.
			dbServers.add(dbClusterServer.getServer());
		}
		return dbServers;
	}

	/**
	 * Load by query.
	 *
	 * @param query
	 *            the query
	 * @return the cluster servers
	 * @throws PssInternalException
	 *             the database exception
	 */
	private static DbClusterServers loadByQuery(I3DbQuery query)
		throws PssInternalException {
		DbClusterServers dbClusterServers = new DbClusterServers();

		// Each row becomes a new pairing built from its two ids without reading the server or
		// cluster rows; an empty result gives an empty list.
		while (query.skipToNextRow()) {
			int clusterId = query.getCurrentRowColumnValueAsInteger(DbClusterServer.CLUSTER);
			int serverId = query.getCurrentRowColumnValueAsInteger(DbClusterServer.SERVER);
			DbCluster dbCluster = new DbCluster(clusterId, false);
			DbServer dbServer = new DbServer(serverId, false);
			DbClusterServer dbClusterServer =			
					new DbClusterServer(dbServer, dbCluster, false);
			dbClusterServers.add(dbClusterServer);
		}
		return dbClusterServers;
	}

	/**
	 * Load by cluster.
	 *
	 * @param dbCluster
	 *            the cluster
	 * @return the cluster servers
	 * @throws PssInternalException
	 *             the database exception
	 */
	public static DbClusterServers loadByCluster(DbCluster dbCluster)
		throws PssInternalException {
		Parameters queryParameters = new Parameters();
		// The parameter name is the same column constant the entity uses, so the query file must
		// bind that name.
		queryParameters.setParameter(DbClusterServer.CLUSTER,
				dbCluster.getId());
		I3DbQuery query = new I3DbQuery("GetByClusterId", QUERIES_FILE,
				queryParameters);
		return loadByQuery(query);
	}

	/**
	 * Load by server.
	 *
	 * @param dbServer
	 *            the server
	 * @return the cluster servers
	 * @throws PssInternalException
	 *             the database exception
	 */
	public static DbClusterServers loadByServer(DbServer dbServer)
		throws PssInternalException {
		Parameters queryParameters = new Parameters();
		queryParameters.setParameter(DbClusterServer.SERVER, dbServer.getId());
		I3DbQuery query = new I3DbQuery("GetByServerId", QUERIES_FILE,
				queryParameters);
		return loadByQuery(query);
	}

	/**
	 * Load all.
	 *
	 * @return the cluster servers
	 * @throws PssInternalException
	 *             the database exception
	 */
	public static DbClusterServers loadAll() throws PssInternalException {
		// No filter values are set, but an empty Parameters object is still passed to the query.
		Parameters queryParameters = new Parameters();
		I3DbQuery query = new I3DbQuery("GetAll", QUERIES_FILE,
				queryParameters);
		return loadByQuery(query);
	}
}

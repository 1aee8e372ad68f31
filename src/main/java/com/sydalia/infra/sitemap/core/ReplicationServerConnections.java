/*
 * Makes a replication server's tier links follow the environments of a given list of Sybase
 * instances. For each tier of each Sybase instance, the server is added to a tier in that tier's
 * environment if it isn't in that environment yet; otherwise the tier it already has there is
 * recorded. After that, each link the server had before the call whose tier was not recorded is
 * removed. New links use the first tier of the server's technology, or a new tier if the
 * environment has none.
 */
package com.sydalia.infra.sitemap.core;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceAppTier;
import com.sydalia.infra.db.DbInstanceAppTiers;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.entities.EntityInstanceTier;
import com.sydalia.infra.setup.core.entities.EntityTier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.types.TechnologyCodeSybaseReplicationServer;

import java.util.Iterator;
import java.util.LinkedList;

public class ReplicationServerConnections {
	public static void updateConnections(DbProxy dbProxy, Integer replicationServerId, LinkedList<Integer> sybaseInstancesIds) throws PssInternalException {
		// Returns with no change, so an empty list keeps the server's current links instead of
		// removing them all.
		if (sybaseInstancesIds == null || sybaseInstancesIds.isEmpty()) {
			return;
		}
		DbInstance dbInstanceReplicationServer = DbInstance.loadById(replicationServerId, true);
		// Read before any additions, so links added during this call are never among those
		// removed.
		DbInstanceAppTiers currentConnections = DbInstanceAppTiers.loadByInstance(dbInstanceReplicationServer);
		LinkedList<Integer> commonConnections = new LinkedList<Integer>();
		
		for (Integer sybaseInstanceId : sybaseInstancesIds) {
			DbInstance dbInstanceSybase = DbInstance.loadById(sybaseInstanceId, true);
			handleConnection(dbProxy, dbInstanceReplicationServer, dbInstanceSybase, commonConnections);
		}
		
		removeOldConnections(dbProxy, currentConnections, commonConnections);
	}

	private static void removeOldConnections (DbProxy dbProxy, LinkedList<DbInstanceAppTier> oldConnections, LinkedList<Integer> commonConnections) throws PssInternalException {
		for (DbInstanceAppTier dbInstanceApptier : oldConnections) {
			// Matching is by tier id. If the server is in tiers 4 and 8 and the Sybase
			// environments reach only tier 4, the tier-8 link is removed.
			if (commonConnections.contains(dbInstanceApptier.getAppTier().getId())) {
				continue;
			}
			
			new EntityInstanceTier(dbInstanceApptier).remove(true, true);
		}
	}
	
	private static void handleConnection(DbProxy dbProxy, DbInstance dbInstanceReplicationServer, DbInstance dbInstanceSybase, LinkedList<Integer> commonConnections) throws PssInternalException {
		for (DbInstanceAppTier dbInstanceApptier : DbInstanceAppTiers.loadByInstance(dbInstanceSybase)) {
			DbEnvironment environment = dbInstanceApptier.getAppTier().getEnvironment();
			// Looks for the server in any tier of the environment, not only in the Sybase
			// instance's tier.
			DbInstanceAppTier instanceApptierReplicationServer = getIfConnectedToEnvironment(environment, dbInstanceReplicationServer);
			if (instanceApptierReplicationServer == null) {
				DbAppTier dbAppTier = getApptier(environment, dbInstanceReplicationServer);
				new EntityInstanceTier(dbInstanceReplicationServer, dbAppTier).add(true);
			} else {
				// Duplicate ids are harmless because the list is only read with contains.
				commonConnections.add(instanceApptierReplicationServer.getAppTier().getId());
			}
		}
	}

	private static DbInstanceAppTier getIfConnectedToEnvironment(DbEnvironment environment, DbInstance dbInstance) throws PssInternalException {
		for (DbInstanceAppTier instanceApptier : DbInstanceAppTiers.loadByEnvironment(environment)) {
			if (instanceApptier.getInstance().equals(dbInstance)) {
				return instanceApptier;
			}
		}
		
		return null;
	}

	private static DbAppTier getApptier(DbEnvironment environment, DbInstance dbInstanceReplicationServer) throws PssInternalException {
		LinkedList<DbAppTier> apptiers = environment.getTiersSortedByOrder();
		
		Iterator<DbAppTier> apptiersIterator = apptiers.iterator();
		while (apptiersIterator.hasNext()) {
			DbAppTier apptier = apptiersIterator.next();
			// Drops tiers of other technologies and keeps the returned order, so getFirst below
			// takes the first matching tier.
			if (!apptier.getTechnologyCode().equals(dbInstanceReplicationServer.getTechnologyCode())) {
				apptiersIterator.remove();
			}
		}
		
		if (!apptiers.isEmpty()) {
			return apptiers.getFirst();
		}
		
		// No matching tier: a new one is created, named with the replication server technology's
		// resource text and given the server's technology code.
		String defaultApptierName = new TechnologyCodeSybaseReplicationServer().getResourceText();
		return new EntityTier(defaultApptierName, environment, dbInstanceReplicationServer.getTechnologyCode()).add(true);
	}
}

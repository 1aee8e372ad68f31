/*
 * Holds a list of instance-to-app-tier links loaded by named queries, turning each result row into
 * a DbInstanceAppTier through its row constructor. The static loaders differ only in the query
 * name and in what they bind: an instance, an app tier, an environment or nothing. Instance
 * methods project the loaded links to their app tiers or instances, and deleteAllByApptier loads
 * the links for one app tier and deletes them one at a time.
 */
package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.LinkedList;

public class DbInstanceAppTiers extends LinkedList<DbInstanceAppTier> {
	private static final String QUERIES_FILE = "in_db_instance_apptiers_new.xml";

	private static DbInstanceAppTiers loadByQuery(String queryName, QuickBind bind) throws PssInternalException {
		DbInstanceAppTiers dbInstanceAppTiers = new DbInstanceAppTiers();

		I3DbResultSetQuery query = null;
		HashMap<String, String> row = null;

		// The query is created before the try, so a failure here leaves nothing to free. Once the
		// query exists, the finally block frees it even when converting a row throws.
		query = new I3DbResultSetQuery(queryName, DbInstanceAppTiers.QUERIES_FILE, bind.getVariables());

		try {
			while ((row = query.getNext()) != null) {
				DbInstanceAppTier dbInstanceAppTier = new DbInstanceAppTier(row);
				dbInstanceAppTiers.add(dbInstanceAppTier);
			}
		}
		finally {
			query.free();
		}
		return dbInstanceAppTiers;
	}

	public static DbInstanceAppTiers loadByInstance(DbInstance dbInstance) throws PssInternalException {
		QuickBind bind = new QuickBind();

		bind.add(dbInstance);

		return loadByQuery("GetInstanceApptiersByInstanceId", bind);
	}

	public static DbInstanceAppTiers loadByAppTier(DbAppTier dbAppTier) throws PssInternalException {
		QuickBind bind = new QuickBind();

		bind.add(dbAppTier);

		return loadByQuery("GetInstanceApptiersByApptierId", bind);
	}

	public static DbInstanceAppTiers loadAll() throws PssInternalException {
		QuickBind bind = new QuickBind();

		return loadByQuery("GetSystemInstanceApptiersAll", bind);
	}

	public static DbInstanceAppTiers loadAllIncludeDeleted() throws PssInternalException {
		QuickBind bind = new QuickBind();

		return loadByQuery("GetInstanceApptiersAllIncludeDeleted", bind);
	}

	public DbAppTier getFirstAppTier() throws PssInternalException {
		// On an empty list, LinkedList.getFirst throws NoSuchElementException instead of returning
		// null.
		return this.getFirst().getAppTier();
	}

	public static void deleteAllByApptier(DbAppTier apptier) throws PssInternalException {
		LinkedList<DbInstanceAppTier> apptierInstances = DbInstanceAppTiers.loadByAppTier(apptier);
		for (DbInstanceAppTier instanceApptier : apptierInstances) {
			instanceApptier.delete();
		}
	}

	public static DbInstanceAppTiers loadByEnvironment(DbEnvironment environment) throws PssInternalException {
		QuickBind bind = new QuickBind();

		bind.add(environment);

		return loadByQuery("GetInstanceApptiersByEnvironmentId", bind);
	}

	public DbAppTiers getApptiers() throws PssInternalException {
		DbAppTiers apptiers=new DbAppTiers();
		for(DbInstanceAppTier instanceApptier:this){
			// App tiers are added through addIfNotExist, whereas getInstances below calls plain
			// add once for each link.
			apptiers.addIfNotExist(instanceApptier.getAppTier());
		}
		return apptiers;
	}

	public DbInstances getInstances() throws PssInternalException {
		DbInstances instances=new DbInstances();
		for(DbInstanceAppTier instanceApptier:this){
			instances.add(instanceApptier.getInstance());
		}
		return instances;
	}
}

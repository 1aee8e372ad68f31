/*
 * Holds a list of DbProxy objects and loads it from in_db_proxies_new.xml through several named
 * queries. Every factory picks a query name and parameters and funnels into one loader. That
 * loader asks PmdbManager first and returns only the manager's proxy when the PMDB is not ready,
 * without querying. An optional backup file is passed on to I3DbQuery through loadAll.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbProxies extends LinkedList<DbProxy> {

	private static final String QUERIES_FILE = "in_db_proxies_new.xml";

	/**
	 * Duplicates are found with contains, which relies on DbProxy.equals. The scan is linear, so
	 * adding n proxies this way costs on the order of n squared comparisons.
	 */
	public void addIfNotExists(DbProxy proxy) {
		if ( this.contains(proxy) ) { 
			return;
		}
		this.add(proxy);
	}

	/**
	 * Returns the first proxy whose id matches, or null when none does.
	 */
	public DbProxy getById(int proxyId) throws PssInternalException {
		for (DbProxy dbProxy : this) {
			if (dbProxy.getId() == proxyId) {
				return dbProxy;
			}
		}
		return null;
	}


	/**
	 * Wraps each remaining row in a DbProxy in row order; no rows gives an empty list.
	 */
	private static DbProxies load(I3DbQuery query) throws PssInternalException { 
		DbProxies proxies = new DbProxies();
		while (query.skipToNextRow()) {
			DbProxy proxy = new DbProxy(query.getCurrentRowValues(), "");
			proxies.add(proxy);
		}
		return proxies;
	}

	private static DbProxies load(String queryName, Parameters parameters, 
			String backupFile) throws PssInternalException { 
		PmdbManager pmdbManager = PmdbManager.getInstance();
		// without a ready PMDB only the manager's own proxy is known
		if ( ! pmdbManager.isReady() ) {
			DbProxies proxies = new DbProxies();
			proxies.add(pmdbManager.getProxy());
			return proxies;
		}

		I3DbQuery query;
		// A non-null backupFile selects the I3DbQuery constructor that accepts it.
		if ( backupFile != null ) {
			query = new I3DbQuery(queryName, QUERIES_FILE, 
					parameters, backupFile);
		} else {
			query = new I3DbQuery(queryName, QUERIES_FILE, 
					parameters);
		}
		return load(query);
	}

	public static DbProxies loadAll(boolean onlyEnabled) throws PssInternalException  { 
		return loadAll(onlyEnabled, null);
	}

	public static DbProxies loadAll(boolean onlyEnabled, String backupFile) throws PssInternalException  { 
		String queryName;
		if (onlyEnabled) {
			queryName = "GetAllEnabled";
		} else {
			queryName = "GetAll";
		}
		return load(queryName, null, backupFile);
	}


	/**
	 * onlyEnabled picks the enabled-only query, and the product code string is bound as
	 * PRODUCT_CODE.
	 */
	public static DbProxies loadByProduct(ProductCode productCode, boolean onlyEnabled) throws PssInternalException  {
		String queryName;
		if (onlyEnabled) {
			queryName = "GetProxiesByProductEnabled";
		} else {
			queryName = "GetProxiesByProductAll";
		}
		
		Parameters parameters = new Parameters();
		parameters.setParameter("PRODUCT_CODE", productCode.getCode());
		return load(queryName, parameters, null);
	}

	/**
	 * There is no enabled filter here; the technology code string is bound as TECHNOLOGY_CODE.
	 */
	public static DbProxies loadByTechnology(TechnologyCode technologyCode) throws PssInternalException {
		Parameters parameters = new Parameters();
		parameters.setParameter("TECHNOLOGY_CODE", technologyCode.getCode());

		return load("GetProxiesByTechnology", parameters, null);
	}
}

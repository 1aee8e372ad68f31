/*
 * Collects DbProductInstallationType objects from in_db_product_installation_types.xml, either
 * skipping or keeping rows marked deleted. Both public loaders delegate to one private loadAll
 * that runs a single query and filters in Java.
 */
package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbProductInstallationTypes {


	private static final String QUERIES_FILE = "in_db_product_installation_types.xml";

	private LinkedList<DbProductInstallationType> m_productInstallationTypes = new LinkedList<DbProductInstallationType>();

	public LinkedList<DbProductInstallationType> getList() {
		return m_productInstallationTypes;
	}


	/**
	 * Public, so callers may append entries to a loaded list.
	 */
	public void add(DbProductInstallationType dbInstallationType) {
		m_productInstallationTypes.add(dbInstallationType);
	}



	public static DbProductInstallationTypes loadAll() throws PssInternalException {
		return loadAll(false);
	}
	
	
	public static DbProductInstallationTypes loadAllIncludeDeleted() throws PssInternalException {
		return loadAll(true);
	}
	
	
	/**
	 * Each row is wrapped first. When deleted rows are unwanted, its flag is checked through
	 * getIsDeleted, which calls load before reading. Skipped rows are not added, and rows keep
	 * query order.
	 */
	private static DbProductInstallationTypes loadAll(boolean includeDeleted) throws PssInternalException {
		DbProductInstallationTypes dbProductInstallationTypes = new DbProductInstallationTypes();
		// always query all rows and filter out deleted ones here when not requested
		I3DbQuery query = new I3DbQuery("GetAllProductTypesIncludeDeleted", QUERIES_FILE);
		while (query.skipToNextRow()) {
			DbProductInstallationType dbProductInstallationType = new DbProductInstallationType(query.getCurrentRowValues());
			if ( ( ! includeDeleted ) && dbProductInstallationType.getIsDeleted() ) {
				continue;
			}
			dbProductInstallationTypes.add(dbProductInstallationType);
		}
		return dbProductInstallationTypes;
	}
	
	
}

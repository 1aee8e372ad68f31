/*
 * Reads every permission operation row through GetPermissionOperationsAll and collects them, in
 * row order, into a list. Each row becomes a DbPermissionOperation built from the row values.
 */
package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbPermissionOperations {
	
	private static final String QUERIES_FILE = "in_db_permission_operations.xml";

	/**
	 * getList hands out this list itself, so changes made by callers affect the holder.
	 */
	private LinkedList<DbPermissionOperation> m_permissionOperations = new LinkedList<>();

	public LinkedList<DbPermissionOperation> getList() {
		return m_permissionOperations;
	}

	private void add(DbPermissionOperation dbPermissionOperation) {
		m_permissionOperations.add(dbPermissionOperation);
	}
	
	
	/**
	 * A query with no rows yields an empty holder, never null.
	 */
	public static DbPermissionOperations loadAll() throws PssInternalException {
		DbPermissionOperations dbPermissionOperations = new DbPermissionOperations();
		I3DbQuery query = new I3DbQuery("GetPermissionOperationsAll", QUERIES_FILE);
		while (query.skipToNextRow()) {
			DbPermissionOperation dbPermissionOperation = new DbPermissionOperation(query.getCurrentRowValues());
			dbPermissionOperations.add(dbPermissionOperation);
		}
		return dbPermissionOperations;
	}


}

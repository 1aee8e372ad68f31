/*
 * Loads all permission type rows with GetPermissionTypesAll into a list kept in row order,
 * wrapping each row in a DbPermissionType.
 */
package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbPermissionTypes {

	private static final String QUERIES_FILE = "in_db_permission_types.xml";

	private LinkedList<DbPermissionType> m_permissionTypes = new LinkedList<>();

	/**
	 * Returns the internal list, not a copy.
	 */
	public LinkedList<DbPermissionType> getList() {
		return m_permissionTypes;
	}

	private void add(DbPermissionType dbPermissionType) {
		m_permissionTypes.add(dbPermissionType);
	}

	/**
	 * A result with no rows leaves the list empty.
	 */
	public static DbPermissionTypes loadAll() throws PssInternalException {
		DbPermissionTypes dbPermissionTypes = new DbPermissionTypes();
		I3DbQuery query = new I3DbQuery("GetPermissionTypesAll", QUERIES_FILE);
		while (query.skipToNextRow()) {
			DbPermissionType dbPermissionType = new DbPermissionType(query.getCurrentRowValues());
			dbPermissionTypes.add(dbPermissionType);
		}
		return dbPermissionTypes;
	}
	
	
}

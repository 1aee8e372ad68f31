/*
 * Maps one row of the permission operation table, keyed by an integer id, to an object holding its
 * name, using the queries in in_db_permission_operation.xml. The base class drives storage: it
 * calls loadObject to fill m_name from a result row and fillObjectProperties to supply the name
 * when writing. getName calls load before returning the field. Rows can be created and read, but
 * update always throws. Static helpers find an operation by name or id and purge deleted rows.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbPermissionOperation extends DatabaseObjectKeyInteger {
	
	private static final String QUERIES_FILE = "in_db_permission_operation.xml";
	
	public static final String ID = "PERMISSION_OPERATION_ID";
	private static final String NAME = "PERMISSION_OPERATION_NAME";
	
	private String m_name;
	
	
	public DbPermissionOperation(int id, boolean addMode) {		
		super(id, addMode);
	}
	
	/**
	 * Takes a new id from getNewId and sets addMode, so the object describes a new row with the
	 * given name.
	 */
	public DbPermissionOperation(String name) throws PssInternalException {
		super(getNewId(), true);
		m_name = name;		
	}
	
	public DbPermissionOperation(HashMap<String, String> row) throws PssInternalException {
		super(row, "");		
	}	

	@Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {
		properties.setParameter(NAME, m_name);		
	}	
		
	@Override
	protected String getQueriesFile() {
		return QUERIES_FILE;
	}	

	@Override
	protected boolean isUpdatable() {
		return true;
	}	

	/**
	 * Every call throws a DatabaseException, so the name of an existing row cannot be changed
	 * through this object.
	 */
	@Override
	public synchronized void update() throws PssInternalException {
		throw new DatabaseException(null, "table rows are not allowed for update operations");
	}
	
	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException {
		m_name = dbResult.get(NAME);
		return true;
	}
	
	
	@Override
	protected String getIdField() {
		return ID;
	}

	
	public String getName() throws PssInternalException {
		load();
		return m_name;
	}

		
	/**
	 * Returns null when GetIdByName yields no row; otherwise the ID column of the first row is
	 * parsed, so non-numeric text throws NumberFormatException. Retriever failures are rethrown as
	 * DatabaseException carrying the name.
	 */
	private static Integer findIdByName(String name) throws PssInternalException {
		try {
			Parameters queryParameters = new Parameters();
			queryParameters.setParameter(NAME, name);
			I3DbQuery query = new I3DbQuery("GetIdByName", QUERIES_FILE, queryParameters);
			if ( ! query.skipToNextRow() ) {
				return null;
			}
			String id = query.getCurrentRowColumnValue(ID);
			return new Integer(id);
		} catch (RetrieverException e) {
			throw new DatabaseException(e, "error loading permission operation by name '" + name + "'");
		}
	}
	
	/**
	 * A missing name throws when mandatory is true and returns null otherwise. The result is built
	 * from the id alone and is not read from the database here.
	 */
	public static DbPermissionOperation loadByName(String name, boolean mandatory) throws PssInternalException {
		Integer id = findIdByName(name);
		if ( id == null ) {
			if (mandatory) {
				throw new DatabaseException(null, "permission operation '" + name + "' not found in INFRA DB");
			}
			return null;
		}
		return new DbPermissionOperation(id, false);
	}
	
	/**
	 * loadObjectFromDb in the base class reads the row and handles the not-found case according to
	 * mandatory.
	 */
	public static DbPermissionOperation loadById(int id, boolean mandatory) throws PssInternalException {
		DbPermissionOperation operation = new DbPermissionOperation(id, false);
		return (DbPermissionOperation) operation.loadObjectFromDb(mandatory);
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on non-numeric text before any query runs.
	 */
	public static DbPermissionOperation loadById(String id, boolean mandatory) throws PssInternalException {
		return loadById(Integer.parseInt(id), mandatory);
	}
	
	public static void cleanDeleted() throws PssInternalException {
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}
}

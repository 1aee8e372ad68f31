/*
 * Represents a grant of one permission operation of one permission type to a role, within a
 * context string. There is no separate id: the key is roleId-typeId-operationId-context, so role
 * 5, type 2, operation 7 and context ALL give "5-2-7-ALL". The related role, type and operation
 * are held as objects, and those rebuilt from stored ids start in non-add mode. Lookup by all four
 * parts goes through loadByQuery, which reads the ids from the found row and rebuilds the key
 * through the composite constructor.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbRolePermission extends DatabaseObjectKeyString
{
	private static final String QUERIES_FILE = "in_db_role_permission.xml";
	
	/**
	 * Column names used both as query parameter names and when reading result rows.
	 */
	private static String ROLE_ID = "RP_ROLE_ID";
	private static String PERMISSION_TYPE_ID = "RP_TYPE_ID";
	private static String PERMISSION_OPERATION_ID = "RP_OPERATION_ID";
	private static String CONTEXT = "RP_CONTEXT";
	
	private DbRole m_role;
	
	private DbPermissionType m_permissionType;
	
	private DbPermissionOperation m_permissionOperation;
	
	private String m_contextString;
	
	private boolean m_isMonitorViewForOldAttach=false;

	public DbRolePermission(String id, boolean addMode)
	{
		super(id, addMode);
	}	
	
	/**
	 * A null context becomes the text "null" in the key, because string concatenation writes null
	 * that way.
	 */
	public DbRolePermission(DbRole role,DbPermissionType permissionType,DbPermissionOperation permissionOperation,String contextString,boolean addMode)
	{
		super(role.getId() + "-" + permissionType.getId()+ "-" + permissionOperation.getId()+ "-" + contextString, addMode);
		m_role=role;
		m_permissionType=permissionType;
		m_permissionOperation=permissionOperation;
		m_contextString=contextString;
	}
	
	/**
	 * Role, permission type and operation are each built from the same row. The key is then
	 * assembled from their ids and m_contextString, which must already be set when super returns,
	 * since StringBuffer appends a null String as "null".
	 */
	public DbRolePermission(HashMap<String,String> row) throws PssInternalException
	{
		super(row, "");
		m_role=new DbRole(row);
		m_permissionType=new DbPermissionType(row);
		m_permissionOperation=new DbPermissionOperation(row);
		StringBuffer key=new StringBuffer();
		key.append(m_role.getId()).append("-")
		.append(m_permissionType.getId()).append("-")
		.append(m_permissionOperation.getId()).append("-")
		.append(m_contextString);
		setKey(key.toString());
		
	}
	
	/**
	 * Reuses fillObjectProperties, so the complex-id parameters hold all four columns, which
	 * together make up the whole key.
	 */
	protected void addFieldsForComplexId(Parameters queryParameters) throws PssInternalException
	{
		fillObjectProperties(queryParameters,true);
	}
	
	/**
	 * Only the ids of the related objects are written, and isForDb is not consulted.
	 */
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException
	{
		properties.setParameter(ROLE_ID,m_role.getId());
		properties.setParameter(PERMISSION_TYPE_ID,m_permissionType.getId());
		properties.setParameter(PERMISSION_OPERATION_ID,m_permissionOperation.getId());
		properties.setParameter(CONTEXT,m_contextString);
	}

	protected String getQueriesFile()
	{
		return QUERIES_FILE;
	}

	protected boolean isUpdatable()
	{
		return true;
	}
		
	/**
	 * Implements DatabaseObject
	 */
	protected boolean loadObject(HashMap<String,String> dbResult, UpdateVersion fromVersion) throws PssInternalException
	{
		String roleId = dbResult.get(ROLE_ID);
		m_role = new DbRole(Integer.parseInt(roleId), false);
		String permissionTypeId = dbResult.get(PERMISSION_TYPE_ID);
		m_permissionType = new DbPermissionType(Integer.parseInt(permissionTypeId), false);
		String permissionOperationId = dbResult.get(PERMISSION_OPERATION_ID);
		m_permissionOperation = new DbPermissionOperation(Integer.parseInt(permissionOperationId), false);
		m_contextString = dbResult.get(CONTEXT);
		return true;
	}
	
	/**
	 * Returns the flag directly, without calling load() as the other getters do.
	 */
	public boolean isUserSpecificForAttachOld()
	{
		return m_isMonitorViewForOldAttach;
	}
	
	public DbRole getRole() throws PssInternalException
	{
		load();
		return m_role;
	}
	
	public DbPermissionType getPermissionType() throws PssInternalException
	{
		load();
		return m_permissionType;
	}

	public DbPermissionOperation getPermissionOperation() throws PssInternalException
	{
		load();
		return m_permissionOperation;
	}
	
	public String getContextString() throws PssInternalException
	{
		load();
		return m_contextString;
	}
	
	public void setRole(DbRole role) throws PssInternalException
	{
		load();
		m_role = role;
	}
	
	public void setPermissionType(DbPermissionType permissionType) throws PssInternalException
	{
		load();
		m_permissionType = permissionType;
	}

	public void setPermissionOperation(DbPermissionOperation permissionOperation) throws PssInternalException
	{
		load();
		m_permissionOperation = permissionOperation;
	}

	public void setContextString(String contextString) throws PssInternalException
	{
		load();
		m_contextString = contextString;
	}
	
	public static void cleanDeleted() throws PssInternalException
	{
		cleanDeleted(QUERIES_FILE);
	}
	
	/**
	 * Only the first row is read. With no row, mandatory throws an InfraException whose message
	 * ends with the parameters on a new line; otherwise the result is null. The four columns
	 * become role, type and operation objects plus the context, and the composite constructor
	 * builds the same key form the other constructors use.
	 */
	private static DbRolePermission loadByQuery(String queryName, Parameters parameters, boolean mandatory) throws PssInternalException
	{
		I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE,parameters);
		if (!query.skipToNextRow())
		{
			if (mandatory)
			{
				InfraException e = new InfraException(null, "role permission not found\n"+parameters);
				throw e;
			}
			else
			{
				return null;
			}
		}
		int roleId=query.getCurrentRowColumnValueAsInteger(ROLE_ID);
		int permissionTypeId=query.getCurrentRowColumnValueAsInteger(PERMISSION_TYPE_ID);
		int permissionOperationId=query.getCurrentRowColumnValueAsInteger(PERMISSION_OPERATION_ID);
		String context=query.getCurrentRowColumnValue(CONTEXT);
		DbRole role=new DbRole(roleId,false);
		DbPermissionType permissionType=new DbPermissionType(permissionTypeId,false);
		DbPermissionOperation permissionOperation=new DbPermissionOperation(permissionOperationId,false);
		return new DbRolePermission(role,permissionType,permissionOperation,context,false);
	}
	
	/**
	 * Binds all four key columns by name and runs GetById, so a match needs the exact context
	 * string as well as the three ids.
	 */
	public static DbRolePermission load(DbRole role, DbPermissionType permissionType, DbPermissionOperation permissionOperation,String context,boolean mandatory) throws PssInternalException
	{
		Parameters parameters = new Parameters();
		parameters.setParameter(ROLE_ID, role.getId());
		parameters.setParameter(PERMISSION_TYPE_ID, permissionType.getId());
		parameters.setParameter(PERMISSION_OPERATION_ID, permissionOperation.getId());
		parameters.setParameter(CONTEXT, context);
		return loadByQuery("GetById", parameters,mandatory);
	}
	
}

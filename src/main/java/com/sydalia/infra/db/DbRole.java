/*
 * Represents a role record with a name and a scope, keyed by an integer id. Roles are found by id
 * through the base class, or by name through a query that returns only the id, after which the
 * returned object fills its fields on first access. A role created from a name and scope takes a
 * fresh id and starts in add mode. Its permissions and user links are fetched through
 * DbRolesPermissions and DbUsersRoles.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbRole extends DatabaseObjectKeyInteger
{
	private static final String QUERIES_FILE = "in_db_role.xml";

	public static final String ID = "ROLE_ID";

	public static final String NAME = "ROLE_NAME";
	
	public static final String SCOPE = "ROLE_SCOPE";
	
	private String m_name;

	private String m_scope;

	public DbRole(int id, boolean addMode)
	{
		super(id, addMode);
	}

	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException
	{
		properties.setParameter(NAME, m_name);
		properties.setParameter(SCOPE, m_scope);
	}

	/**
	 * Implements DatabaseObject
	 */
	protected String getQueriesFile()
	{
		return QUERIES_FILE;
	}
	
	/**
	 * Implements DatabaseObject
	 */
	protected String getIdField()
	{
		return ID;
	}
	
	/**
	 * Implements DatabaseObject
	 */
	protected boolean isUpdatable()
	{
		return true;
	}
	
	/**
	 * Implements DatabaseObject
	 */
	protected boolean loadObject(HashMap<String,String> dbResult, UpdateVersion fromVersion) throws PssInternalException
	{
		m_name = dbResult.get(NAME);
		m_scope = dbResult.get(SCOPE);
		
		return true;
	}

	/**
	 * Passes an empty prefix, so the row's columns are read without any prefix.
	 */
	public DbRole(HashMap<String,String> row) throws PssInternalException
	{
		super(row, "");
	}
	
	public String getName() throws PssInternalException
	{
		load();
		return m_name;
	}

	public String getScope() throws PssInternalException
	{
		load();
		return m_scope;
	}
	
	public void setScope(String scope) throws PssInternalException
	{
		load();
		m_scope = scope;
	}
	
	public void setName(String name) throws PssInternalException
	{
		load();
		m_name = name;
	}
	
	/**
	 * Takes a fresh id from DatabaseObjectKeyInteger.getNewId and sets addMode to true, unlike the
	 * finders, which all use false.
	 */
	public DbRole(String name, String scope) throws PssInternalException
	{
		super(DatabaseObjectKeyInteger.getNewId(), true);

		m_name = name;
		m_scope = scope;
	}
	
	/**
	 * A null from findIdByName means no match: mandatory throws a DatabaseException naming the
	 * role, otherwise the result is null. A found id yields a DbRole in non-add mode, whose fields
	 * load on first access.
	 */
	public static DbRole loadByName(String name, boolean mandatory) throws PssInternalException
	{
		Integer id = findIdByName(name);
		if (id == null)
		{
			if (mandatory)
			{
				throw new DatabaseException(null, "role '" + name + "' not found in INFRA DB");
			}
			return null;
		}
		return new DbRole(id.intValue(), false);
	}
	
	/**
	 * Only the first row of GetIdByName is used, and a non-numeric ROLE_ID makes new Integer throw
	 * NumberFormatException. A RetrieverException from the query is wrapped in a DatabaseException
	 * that names the role.
	 */
	private static Integer findIdByName(String name) throws PssInternalException
	{
		try
		{
			Parameters queryParameters = new Parameters();
			queryParameters.setParameter(DbRole.NAME, name);
			I3DbQuery query = new I3DbQuery("GetIdByName", DbRole.QUERIES_FILE, queryParameters);
			if (!query.skipToNextRow())
			{
				return null;
			}
			String id = query.getCurrentRowColumnValue(DbRole.ID);
			return new Integer(id);
		}
		catch (RetrieverException e)
		{
			throw new DatabaseException(e, "error loading role by name '" + name + "'");
		}
	}
	
	public static DbRole loadById(int id, boolean mandatory) throws PssInternalException
	{
		DbRole role = new DbRole(id, false);
		return (DbRole) role.loadObjectFromDb(mandatory);
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null or non-numeric text; for example,
	 * "12" loads role 12 while "abc" throws before any query.
	 */
	public static DbRole loadById(String id, boolean mandatory) throws PssInternalException
	{
		return DbRole.loadById(Integer.parseInt(id), mandatory);
	}
	
	public static void cleanDeleted() throws PssInternalException
	{
		cleanDeleted(QUERIES_FILE);
	}
	
	public DbRolesPermissions getPermissions() throws PssInternalException
	{
		return DbRolesPermissions.loadByRoleId(Integer.valueOf(getId()));
	}
	
	public DbUsersRoles getUsers() throws PssInternalException
	{
		return DbUsersRoles.loadByRole(this);
	}
	
}

package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/**
 * Link of a user to a role, keyed by "userId-roleId", e.g. user 7 and role 12 give "7-12".
 */
public class DbUserRole extends DatabaseObjectKeyString
{
	private static final String QUERIES_FILE = "in_db_user_role.xml";

	public static final String USER_ID = DbUser.ID;
	
	public static final String ROLE_ID = DbRole.ID;

	private DbUser m_user;
	
	private DbRole m_role;

	public DbUserRole(String id, boolean addMode)
	{
		super(id, addMode);
	}
	
	public DbUserRole(DbUser user, DbRole role, boolean addMode)
	{
		super(user.getId() + "-" + role.getId(), addMode);
		m_user = user;
		m_role = role;
	}

	/**
	 * The key is built after super(row, "") has loaded the user and role ids from the row.
	 */
	public DbUserRole(HashMap<String,String> row) throws PssInternalException
	{
		super(row, "");
		setKey(m_user.getId() + "-" + m_role.getId());
	}

	/**
	 * No single id column exists, so both key fields are passed as the identifying parameters.
	 */
	protected void addFieldsForComplexId(Parameters queryParameters) throws PssInternalException
	{
		fillObjectProperties(queryParameters, true);
	}

	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException
	{
		properties.setParameter(USER_ID, m_user.getId());
		properties.setParameter(ROLE_ID, m_role.getId());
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
	 * Implements DatabaseObject. Only the ids are known here; the user and role load their other
	 * fields later.
	 */
	protected boolean loadObject(HashMap<String,String> dbResult, UpdateVersion fromVersion) throws PssInternalException
	{
		m_user = new DbUser(Integer.parseInt(dbResult.get(USER_ID)), false);
		m_role = new DbRole(Integer.parseInt(dbResult.get(ROLE_ID)), false);
		return true;
	}

	public DbUser getUser() throws PssInternalException
	{
		load();
		return m_user;
	}

	public DbRole getRole() throws PssInternalException
	{
		load();
		return m_role;
	}

	public static void cleanDeleted() throws PssInternalException
	{
		cleanDeleted(QUERIES_FILE);
	}

	/**
	 * @return the link of the user to the role, or null when there is none and it is not mandatory
	 */
	public static DbUserRole load(int userId, int roleId, boolean mandatory) throws PssInternalException
	{
		DbUserRole userRole = new DbUserRole(new DbUser(userId, false), new DbRole(roleId, false), false);
		return (DbUserRole) userRole.loadObjectFromDb(mandatory);
	}
}

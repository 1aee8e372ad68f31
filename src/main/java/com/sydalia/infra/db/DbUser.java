package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Framework user stored with an integer USER_ID, a name and an encrypted password; field reads and
 * writes call load() first.
 */
public class DbUser extends DatabaseObjectKeyInteger
{
	private static final String QUERIES_FILE = "in_db_user.xml";

	public static final String ID = "USER_ID";

	public static final String NAME = "USER_NAME";
	
	public static final String PASSWORD = "ENCRYPTED_PASSWORD";
	
	private String m_name;

	private String m_password;

	public DbUser(int id, boolean addMode)
	{
		super(id, addMode);
	}

	public DbUser(HashMap<String,String> row) throws PssInternalException
	{
		super(row, "");
	}
	
	/**
	 * Creates a new user in add mode with a freshly allocated id; nothing is written until add()
	 * is called.
	 */
	public DbUser(String name, String encryptedPassword) throws PssInternalException
	{
		super(getNewId(), true);

		m_name = name;
		m_password = encryptedPassword;
	}

	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException
	{
		properties.setParameter(NAME, m_name);
		properties.setParameter(PASSWORD, m_password);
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
		m_password = dbResult.get(PASSWORD);
		
		return true;
	}

	public String getName() throws PssInternalException
	{
		load();
		return m_name;
	}

	/**
	 * The encrypted password.
	 */
	public String getPassword() throws PssInternalException
	{
		load();
		return m_password;
	}
	
	public void setName(String name) throws PssInternalException
	{
		load();
		m_name = name;
	}
	
	/**
	 * @param encryptedPassword the encrypted password
	 */
	public void setPassword(String encryptedPassword) throws PssInternalException
	{
		load();
		m_password = encryptedPassword;
	}
	
	public static DbUser loadById(int id, boolean mandatory) throws PssInternalException
	{
		DbUser user = new DbUser(id, false);
		return (DbUser) user.loadObjectFromDb(mandatory);
	}

	public static DbUser loadByName(String name, boolean mandatory) throws PssInternalException
	{
		LinkedList<BindVariable> bindVariables = new LinkedList<BindVariable>();
		bindVariables.add(new BindVariable(1, name, "string"));
		I3DbQuery query = new I3DbQuery("GetByName", QUERIES_FILE, bindVariables);
		// Only the first matching row is used.
		if (!query.skipToNextRow())
		{
			if (mandatory)
			{
				throw new DatabaseException(null, "user '" + name + "' not found in INFRA DB");
			}
			return null;
		}
		return new DbUser(query.getCurrentRowValues());
	}
	
	public static void cleanDeleted() throws PssInternalException
	{
		cleanDeleted(QUERIES_FILE);
	}
}

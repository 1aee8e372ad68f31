/*
 * Holds user names mapped to their decrypted passwords, loaded from DbUserAuthenticate when
 * constructed, and checks login attempts against that map. authenticate reads the map without
 * locking. addUser and delete build a changed copy under the lock and then replace the reference,
 * so a reader sees either the old map or the new one as a whole.
 */
package com.sydalia.infra.thin.core.server.security;

import com.sydalia.infra.db.DbUserAuthenticate;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class ThinAuthenticator
{
	private static volatile ThinAuthenticator m_instance;

	public static void initOnlyOnce() throws PssInternalException
	{
		m_instance = new ThinAuthenticator();
	}

	public static ThinAuthenticator getInstance()
	{
		return m_instance;
	}
	
	private HashMap<String, String> m_users;
	/**
	 * Each row's ENCRYPTED_PASSWORD is decrypted once here; a later row with the same USER_NAME
	 * overwrites the earlier one.
	 */
	public ThinAuthenticator() throws PssInternalException
	{
		m_users = new HashMap<String, String>();
		I3Encrypt encrypt = new I3Encrypt();
		I3DbQuery query = DbUserAuthenticate.getAll();
		while ( query.skipToNextRow() )
		{
			String user = query.getCurrentRowColumnValue("USER_NAME");
			String encryptedPassword = query.getCurrentRowColumnValue("ENCRYPTED_PASSWORD");
			String clearPassword = encrypt.decrypt(encryptedPassword);
			m_users.put(user, clearPassword);
		}	
	}
	/**
	 * An unknown user and a wrong password throw the same message, so the caller cannot tell them
	 * apart. A null checkClearPassword fails the equals test for a known user.
	 */
	public void authenticate(String user, String checkClearPassword) throws InfraException
	{
		String clearPassword = m_users.get(user);
		if ( clearPassword == null )
		{
			throw new InfraException(null, "authentication failed");
		}
		
		if ( !clearPassword.equals(checkClearPassword))
		{
			throw new InfraException(null, "authentication failed");
		}
	}
	public synchronized void addUser(String user, String clearPassword)
	{
		HashMap<String, String> users = new HashMap<String, String>();
		users.putAll(m_users);
		users.put(user, clearPassword);
		m_users = users;
	}
	public synchronized void delete(String userName)
	{
		HashMap<String, String> users = new HashMap<String, String>();
		users.putAll(m_users);
		users.remove(userName);
		m_users = users;
	}
}

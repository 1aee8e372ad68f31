package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * The users' credentials, for authenticating without loading the users themselves.
 */
public class DbUserAuthenticate
{
	/**
	 * A query over all the users; each row holds the user name (DbUser.NAME) and the encrypted
	 * password (DbUser.PASSWORD).
	 */
	public static I3DbQuery getAll() throws PssInternalException
	{
		return new I3DbQuery(DbUsers.QUERY_ALL, DbUsers.QUERIES_FILE);
	}
}

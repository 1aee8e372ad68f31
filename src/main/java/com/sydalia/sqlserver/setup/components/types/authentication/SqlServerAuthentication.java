/*
 * Base type for SQL Server authentication kinds. It holds a code plus an ordered list of extra
 * strings given at construction. getAuthentication returns that list itself, not a copy.
 */
package com.sydalia.sqlserver.setup.components.types.authentication;

import com.sydalia.shared.util.collection.Code;

import java.util.LinkedList;

/**
* This class is responsible for the sql server authentication component type
*/
public abstract class SqlServerAuthentication extends Code
{
	LinkedList<String> m_authentication = new LinkedList<String>();
	
	// Constructor
	public SqlServerAuthentication(String p_authenticationCode, String... p_authentications)
	{
		super(p_authenticationCode);
		// The varargs keep their order; with none given, as in both shown subclasses, the list
		// stays empty.
		for(String p_authentication :p_authentications)
		{
			m_authentication.add(p_authentication);
		}
	}
	
	public LinkedList<String> getAuthentication()
	{
		return m_authentication;
	}
	
	@Override
	protected String getResourceTextPrefix()
	{
		return "AUTHENTICATION_";
	}
}

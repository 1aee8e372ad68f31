/*
 * Static helpers that check header values and map between user names and application names. An
 * application name is a user name passed through getSecured. getUserName reverses this by scanning
 * all database users for one whose secured form matches, and validateNotExist uses the same match
 * to reject a new name that would collide.
 */
package com.sydalia.infra.thin.core.server.security;

import com.sydalia.infra.db.DbUser;
import com.sydalia.infra.db.DbUsers;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class ThinIdentifiers
{
	public static void validate(String name, String value) throws PssInternalException
	{
		// Any single quote, ampersand or semicolon in the value rejects it. A null value throws
		// from contains before this check can run.
		if ( value.contains("'") || value.contains("&") || value.contains(";") )
		{
			throw new InfraException(null, "invalid value for header " + name + " value (" + value + ")");
		}
	}
	public static String getApplicationName( String userName)
	{
		return getSecured(userName);
	}
	public static String getUserName(String applicationName) throws PssInternalException
	{
		// Returns the first match in DbUsers.loadAll order, so when two stored names secure to the
		// same string, only the first is ever found.
		for ( DbUser dbUser : DbUsers.loadAll() )
		{
			if ( isSimilar(applicationName, dbUser.getName()) )
			{
				return dbUser.getName();
			}
		}
		
		throw new InfraException(null, "unable to find user for application " + applicationName);
	}
	public static void validateNotExist(String userName) throws PssInternalException
	{
		for ( DbUser dbUser : DbUsers.loadAll() )
		{
			if ( isSimilar(userName, dbUser.getName()) )
			{
				// Error 23041 carries a name parameter. It is raised when the secured forms
				// collide, not only on an exact duplicate.
				InfraException e = new InfraException(23041, "already exists");
				e.setParameter("name", userName);
				throw e;
			}
		}
	}
	private static boolean isSimilar(String name1, String name2) throws PssInternalException
	{
		String secure1 = getSecured( name1);
		String secure2 = getSecured( name2);
		if ( secure1.equals(secure2) )
		{
			return true;
		}
		return false;
	}
	
	private static String getSecured( String sourceString)
	{
		String secured = sourceString;
		secured = new EnhancedString(secured).replaceAll(".", "_");
		secured = new EnhancedString(secured).replaceAll("@", "_");
		return secured;
	}
}

package com.sydalia.infra.db;

import static org.junit.Assert.assertFalse;

import com.sydalia.shared.util.exception.PssInternalException;

import org.junit.Test;

/**
 * A user's link to a role is written by add() (a new user's roles, a proxy's user-roles on attach):
 * the link must pass the updatable check and reach its query.
 */
public class DbUserRoleTest
{
	@Test
	public void addReachesItsQuery() throws Exception
	{
		DbUserRole userRole = new DbUserRole(new DbUser(7, false), new DbRole(12, false), true);
		String failure = "";
		try
		{
			userRole.add();
		}
		catch (PssInternalException e)
		{
			// no framework server runs here, so the query itself fails
			failure = String.valueOf(e.getMessage());
		}
		assertFalse(failure, failure.contains("not allowed for update"));
	}
}

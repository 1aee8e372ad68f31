/*
 * NT authentication kind with code "nt" and an empty extra list.
 */
package com.sydalia.sqlserver.setup.components.types.authentication;

public class SqlServerAuthenticationNt extends SqlServerAuthentication
{
	public SqlServerAuthenticationNt()
	{
		super("nt");
	}
}

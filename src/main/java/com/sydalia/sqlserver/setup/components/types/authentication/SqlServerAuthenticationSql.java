/*
 * SQL authentication kind with code "sql" and an empty extra list.
 */
package com.sydalia.sqlserver.setup.components.types.authentication;

public class SqlServerAuthenticationSql extends SqlServerAuthentication
{
	public SqlServerAuthenticationSql()
	{
		super("sql");
	}
}

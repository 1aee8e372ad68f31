/*
 * Database type whose code is the fixed string "mssql".
 */
package com.sydalia.pw.setup.components.types.dbtype;

public class DbTypeSqlServer extends DbType
{
	public DbTypeSqlServer ()
	{
	  super ("mssql");
	}
}

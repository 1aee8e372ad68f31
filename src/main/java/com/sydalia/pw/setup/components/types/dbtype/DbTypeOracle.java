/*
 * Database type whose code is the fixed string "oracle".
 */
package com.sydalia.pw.setup.components.types.dbtype;

public class DbTypeOracle extends DbType
{
	public DbTypeOracle ()
	{
	  super ("oracle");
	}
}

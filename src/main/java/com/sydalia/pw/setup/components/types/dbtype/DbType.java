/*
 * Base type for database kinds, each identified by a fixed code string.
 */
package com.sydalia.pw.setup.components.types.dbtype;

import com.sydalia.shared.util.collection.Code;

public class DbType extends Code
{
	protected DbType (String code)
	{
	  super (code);
	}

}

package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

/**
 * Rule to identify new database connections.
 */

public class DBConnectionRule extends AbstractRule
{

	/**
	 * Identifies getConnection calls of JDBC or Custom type as new DB connections.
	 */
	public boolean match(Invocation i) {

		// Both JDBC and Custom types qualify, so wrapped pool lookups whose names end in
		// getConnection are also caught.
		if ((i.getType().equals("JDBC") || i.getType().equals("Custom")) && i.getName().endsWith("getConnection")) {
			return true;
		} else {
			return false;
		}
	}

}

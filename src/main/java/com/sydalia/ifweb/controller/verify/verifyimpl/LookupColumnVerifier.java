/*
 * Checks that the number of distinct values in one configured column stays within the row-count
 * limit.
 */
package com.sydalia.ifweb.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;

public class LookupColumnVerifier extends AbstractRowCountVerifier {

	protected String columnName;

	public void init(Conf configuration) throws Exception {
		super.init(configuration);

		// Upper-cased like the table name.
		columnName = configuration.getString("column-name").toUpperCase();
	}

	protected String buildQuery() {
		// Counts distinct values through a derived table; for example, the values a, a, b give a
		// count of 2.
		return "select count(*) FROM (SELECT DISTINCT " + columnName + " from " + tableName + ") A";
	}

	protected String BuildErrorMsg(long rowsCount) {
		return "There are too many distinct values in column: " + columnName + ". Number of values is: " + rowsCount;
	}

	protected String BuildStatusMsg(long rowsCount) {
		return "No. of distinct " + columnName + " values in " + tableName + ": " + rowsCount + "\n";
	}

}

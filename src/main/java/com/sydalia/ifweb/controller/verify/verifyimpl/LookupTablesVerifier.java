/*
 * Checks that the total row count of the configured table stays within the limit.
 */
package com.sydalia.ifweb.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;

public class LookupTablesVerifier extends AbstractRowCountVerifier {

	public void init(Conf configuration) throws Exception {
		super.init(configuration);
	}

	protected String buildQuery() {
		return "select count(*) from " + tableName;
	}

	protected String BuildErrorMsg(long rowsCount) {
		// Unlike the status line, this message does not name the table; the status holds it under
		// TABLE_NAME.
		return "There are too many rows in the table. Table size is: " + rowsCount + " rows.";
	}

	protected String BuildStatusMsg(long rowsCount) {
		return "No. of rows in " + tableName + ": " + rowsCount + "\n";
	}

}

/*
 * Profile report that also builds statement-text data sources, keyed by string, and passes them to
 * the design as the stmtTextDataMap parameter.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;

import java.util.HashMap;

public class ProfileStmtReport extends ProfileReport {
	protected static final String stmtTextDataMapParam = "stmtTextDataMap";	    

	public ProfileStmtReport(String repName) {
		super(repName);
	}

	protected void buildDataSource() throws RepGenException {
		super.buildDataSource();
        // Runs after the base build; substr_value must be an integer string or parseInt throws.
        HashMap<String, ReportDataSource> stmtTextDataMap =
        	(new StmtReport(repDict)).buildDataSource(allEntitiesMap, getParameterValue("stmt_text"), Integer.parseInt(getParameterValue("substr_value")));
        repParameters.put(stmtTextDataMapParam, stmtTextDataMap);
	}
}

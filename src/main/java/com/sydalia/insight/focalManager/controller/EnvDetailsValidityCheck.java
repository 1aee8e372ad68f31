/*
 * Builds a text report of the environment's contents by running five predefined queries against
 * the IS database and appending each formatted result, under a section title, to checkOutput. A
 * run stops early when checkDependencies reports false, and isRelevant always returns true.
 */
package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.QueryUtil;

import org.jdom.Document;
import org.jdom.Element;

public class EnvDetailsValidityCheck extends ValidityCheck {

	public EnvDetailsValidityCheck (Element checkElm) {
		super(checkElm);
	}

	public void runCheck() {
		Document response = null;

		// Returns before any query runs, so checkOutput keeps whatever it held before.
		if(!super.checkDependencies()) {
			return;
		}
		try {
			// get the IS instances in the DB.
			response = QueryUtil.execPredefinedQuery("IS-fetch-is-instances", "ps_is_predefined_queries.xml", "IS", true);
			// Plain assignment here, unlike the += lines below, replaces text left by a previous
			// run, so repeated runs do not grow the report.
			checkOutput = getCheckTitle("isce-tbl") + ErrorConstants.CR + ErrorConstants.CR;
			checkOutput += QueryUtil.formatQueryResponse(response) + ErrorConstants.CR;

			// get the Environments in the DB
			response = QueryUtil.execPredefinedQuery("IS-fetch-environments", "ps_is_predefined_queries.xml", "IS", true);
			checkOutput += getCheckTitle("env-tbl") + ErrorConstants.CR + ErrorConstants.CR;
			checkOutput += QueryUtil.formatQueryResponse(response) + ErrorConstants.CR;

			// get the Appication tiers in the DB
			response = QueryUtil.execPredefinedQuery("IS-fetch-apptiers", "ps_is_predefined_queries.xml", "IS", true);
			checkOutput += getCheckTitle("apptier-tbl") + ErrorConstants.CR + ErrorConstants.CR;
			checkOutput += QueryUtil.formatQueryResponse(response) + ErrorConstants.CR;

			// get the instances in the DB
			response = QueryUtil.execPredefinedQuery("IS-fetch-instances", "ps_is_predefined_queries.xml", "IS", true);
			checkOutput += getCheckTitle("ince-tbl") + ErrorConstants.CR + ErrorConstants.CR;
			checkOutput += QueryUtil.formatQueryResponse(response) + ErrorConstants.CR;

			// get the servers in the DB
			response = QueryUtil.execPredefinedQuery("IS-fetch-servers", "ps_is_predefined_queries.xml", "IS", true);
			checkOutput += getCheckTitle("insm-tbl") + ErrorConstants.CR + ErrorConstants.CR;
			checkOutput += QueryUtil.formatQueryResponse(response) + ErrorConstants.CR;
		}
		catch (Exception e) {
			// A thrown query stops the queries after it, while sections appended before it stay in
			// checkOutput.
			errorRunningValidityCheck(e);
		}
	}

	public boolean isRelevant() {
		return true;
	}
}

/*
 * Specializes the query analyzer for sources that SmartuneConstants reports as Smartune
 * technologies. It overrides toAddContext to return false, and it extends the inherited where
 * clause with the dictionary's "for_corolation" table and join condition plus filters on the run's
 * sequence number and over-time flag.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.Jdictionary.QueryField;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.shared.SmartuneConstants;
import com.sydalia.shared.util.string.EnhancedString;

public class SmartuneQueryAnalyzer extends QueryAnalyzer {

	public SmartuneQueryAnalyzer(InsightRequest insightRequest,int sequenceNumber) {
		super(insightRequest, sequenceNumber);

	}

	@Override
	protected boolean toAddContext() throws InsightException {
		return false;
	}

	@Override
	protected void addWhereCond() throws InsightException {
		
		super.addWhereCond();
		
		if(SmartuneConstants.getInstance().isSprTechnology(currSource)){
			
			QueryField queryField = getDictionaryField("for_corolation",currSource);

			sqlQuery.addToFrom(queryField.getDictionaryField().table);
			
			sqlQuery.addToWhere(queryField.getDictionaryField().whereCond);
			
			// sequenceNumber is the value passed in by the request analyzer that created this
			// instance.
			sqlQuery.addToWhere("ISTT_SEQUENCE = " + sequenceNumber);
			
			// Takes the first letter of "true" or "false" ("t" or "f") and passes it through
			// EnhancedString.upper before quoting it.
			sqlQuery.addToWhere("ISTT_ISOVERTIME = '"+EnhancedString.upper(String.valueOf(currQuery.getIsOverTime()).substring(0,1))+"'");
			 
		}
	}

}

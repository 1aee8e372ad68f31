/*
 * Clean step of the correlation plan: it queues a delete of the temp-table rows written for this
 * request's sequence number.
 */
package com.sydalia.insight.jfrd.plan;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.shared.retriever.MetaDataBuilder;

public class SmartuneCleanStep extends Step{
	
	
	public SmartuneCleanStep() throws InsightException {
		super();
	}
	
	/**
	 * Marks this step as one that Plan runs from clean(), never from execute().
	 */
	public boolean isCleanStep() {
		return true;
	}
	
	public void buildSql(InsightRequest insightRequest,int sequenceNumber) throws InsightException {
		super.buildSql(insightRequest,sequenceNumber);

		// The sequence number is joined into the SQL text directly. No bind list is passed to
		// addQuery.
		String sql = "DELETE FROM PS_ISTT_TEMP_TABLE WHERE ISTT_SEQUENCE=" + sequenceNumber;
		
		addQuery(sql,"detete_phase", null,
		 			new MetaDataBuilder(-1,0, insightRequest.getHeader().getTimeOutSec()));			  

  	}
}

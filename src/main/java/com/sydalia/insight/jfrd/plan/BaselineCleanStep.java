/*
 * Clean step of the baseline plan: it queues a delete of the temp-table rows written for this
 * request's sequence number.
 */
package com.sydalia.insight.jfrd.plan;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.shared.retriever.MetaDataBuilder;

public class BaselineCleanStep extends Step{
	
	
	public BaselineCleanStep() throws InsightException {
		super();
		
	}
	
	/**
	 * Plan runs this step only from clean(), never from execute().
	 */
	public boolean isCleanStep() {
		return true;
	}
	
	public void buildSql(InsightRequest insightRequest,int sequenceNumber) throws InsightException {
		super.buildSql(insightRequest,sequenceNumber);

		// The sequence number is joined into the SQL text as a number, with no bind variable. Any
		// failure is rethrown as InsightException with message 3010007.
		try {			
			//delete what we inserted (subprime)
			String sql = "DELETE FROM PS_ISBT_BLTEMP_TABLE WHERE ISBT_SEQUENSE = " + sequenceNumber;
			addQuery(sql,"baseline_delete_phase",
					 null,
					 new MetaDataBuilder(-1,0,
						insightRequest.getHeader().getTimeOutSec()));			  
			
		}  catch (Exception e) {
			throw new InsightException(new PsiLogMsg("3010007"),e);
		}
	}
}

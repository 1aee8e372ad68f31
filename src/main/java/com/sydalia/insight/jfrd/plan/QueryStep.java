/*
 * Main query step. It picks a request analyzer by correlation mode and keeps the queries that
 * analyzer produces as this step's pwQueries.
 */
package com.sydalia.insight.jfrd.plan;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.analyzer.RequestAnalyzer;
import com.sydalia.insight.jfrd.analyzer.SpruiRequestAnalyzer;
import com.sydalia.insight.jfrd.analyzer.TacRequestAnalyzer;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.shared.SmartuneConstants;

public class QueryStep extends Step{
	
	
	public QueryStep() throws InsightException {
		super();
		
	}
	
	public void buildSql(InsightRequest insightRequest, int sequenceNumber) throws InsightException {
		super.buildSql(insightRequest,sequenceNumber);
		// This runs after super.buildSql, and the analyzer is then built from this step's
		// insightRequest and sequenceNumber.
		pwQueries = getRequestAnalyzer().analyze();
	}
	
	protected RequestAnalyzer getRequestAnalyzer() throws InsightException {
		// TAC is checked before SPRUI. Any other mode uses the base RequestAnalyzer.
		if (SmartuneConstants.getInstance().isTac(insightRequest.getHeader().getCorolationMod())) {
			return new TacRequestAnalyzer(insightRequest,sequenceNumber);
		} else if (SmartuneConstants.getInstance().isSprui(insightRequest.getHeader().getCorolationMod())) {
			return new SpruiRequestAnalyzer(insightRequest,sequenceNumber);
		} else {
			return new RequestAnalyzer(insightRequest,sequenceNumber);
		}
	}
	
}

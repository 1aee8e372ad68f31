/*
 * Reuses RequestAnalyzer.analyze unchanged. It supplies a SmartuneQueryAnalyzer for the
 * non-baseline path and drops every non-Smartune source before the per-source loop runs.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.Source;
import com.sydalia.insight.shared.SmartuneConstants;

import java.util.Iterator;
import java.util.List;

public class SmartuneRequestAnalyzer extends RequestAnalyzer {

	public SmartuneRequestAnalyzer(InsightRequest insightRequest, int sequenceNumber)
			throws InsightException {
		super(insightRequest, sequenceNumber);
	}

	protected QueryAnalyzer getQueryAnalyzer(){
		return new SmartuneQueryAnalyzer(insightRequest,sequenceNumber);
	}
	
	/**
	 * Calling the parent first means the WWWEB_WWINS entry is already renamed to WWWEB before the
	 * Smartune check.
	 */
	protected List setSources()throws InsightException{
		
		//the sources (databases) to get the data from 
		List sourcesList = super.setSources();
		
		Iterator it = sourcesList.iterator();
		
		// Removing through the iterator avoids a concurrent modification error. If every source is
		// dropped, analyze adds nothing to the union for this data query.
		while(it.hasNext()){
			
			String source =((Source)(it.next())).getObject();  
			
			if(!(SmartuneConstants.getInstance().isSprTechnology(source)))
				it.remove();
		}
		return sourcesList;
	}

}

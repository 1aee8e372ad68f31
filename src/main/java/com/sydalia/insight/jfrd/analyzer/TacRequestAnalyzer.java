/*
 * Request analyzer for TAC correlation. It supplies TacQueryAnalyzer for each query and rewrites
 * the from-clause of overview queries.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.Source;
import com.sydalia.insight.jfrd.request.SourceXml;

import java.util.List;

public class TacRequestAnalyzer extends RequestAnalyzer {

	public TacRequestAnalyzer(InsightRequest insightRequest, int sequenceNumber)
			throws InsightException {
		super(insightRequest, sequenceNumber);
	}

	protected QueryAnalyzer getQueryAnalyzer() {
		return new TacQueryAnalyzer(insightRequest, sequenceNumber);
	}

    /**
     * The from-clause list is changed in place and returned. Non-overview queries get their list
     * back unchanged.
     */
    public List setSources() throws InsightException{
        List currQueryFromList = currQuery.getQuery().getFromClause();
        //if overview - go back to wwins source if we have wwwebXXXX included
        if (currQuery.isOverview()) {
            String tacMode = null;
            // Only the first source starting with WWWEB_WWINS is handled; the loop stops once
            // tacMode is set.
            for (int sourceCounter = 0; sourceCounter < currQueryFromList.size()&&tacMode==null; sourceCounter++) {
                Source source = (Source)currQueryFromList.get(sourceCounter);
                if(source.getObject().startsWith("WWWEB_WWINS")){
                    // For example, an object "WWWEB_WWINSabc" gives tacMode "abc", is renamed to
                    // "WWINSabc", and a new source "WWWEBabc" is then added below.
                    tacMode = source.getObject().substring("WWWEB_WWINS".length());
                    source.setObject("WWINS"+tacMode);
                }
            }
            // A second source is appended only when a match was found, so the overview reads from
            // both the renamed source and the new one.
            if(tacMode!=null){
                Source source = new SourceXml();
                source.setObject("WWWEB"+tacMode);
                currQueryFromList.add(source);
            }

        }
        return currQueryFromList;
    }
}

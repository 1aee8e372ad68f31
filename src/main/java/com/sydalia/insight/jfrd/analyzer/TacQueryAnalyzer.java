/*
 * Query analyzer for TAC requests: it delegates context building to TacContextAnalyzer and formats
 * every predicate.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.Predicate;

public class TacQueryAnalyzer extends QueryAnalyzer {

    public TacQueryAnalyzer(InsightRequest insightRequest, int sequenceNumber) {
        super(insightRequest, sequenceNumber);
    }

    protected void setContext() throws InsightException {
        // A fresh context analyzer is built on each call from the current query and source, and it
        // writes its context into sqlQuery.
        new TacContextAnalyzer(insightRequest, sequenceNumber, currQuery, currSource)
                .setContext(sqlQuery);
    }

    protected boolean toFormatPredicate(Predicate predicate) throws InsightException {
        return true;
    }
}

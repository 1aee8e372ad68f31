/*
 * Keeps a request condition for the tree-nodes context only when its predicate column names a
 * root-level attribute. All other behaviour comes from SpruiContextAnalyzer.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.SavvyCondition;

public class SpruiTreeNodesContextAnalyzer extends SpruiContextAnalyzer {

    public SpruiTreeNodesContextAnalyzer(InsightRequest insightRequest,
                                         int sequenceNumber, DataQuery currQuery, String currSource)
            throws InsightException {
        super(insightRequest, sequenceNumber, currQuery, currSource);
    }

    // only conditions on the root activity, apptier, location, instance and user columns are added
    protected boolean toAddCondition(SavvyCondition cond) {
        // The match is on the column prefix, so a column such as ROOT_USER_NAME also passes. Any
        // column that starts with none of the five prefixes falls through to false.
        if (cond.getPredicate().getColumn().startsWith("ROOT_ACTIVITY_ID") || cond.getPredicate().getColumn().startsWith("ROOT_APPTIER_ID") ||
                cond.getPredicate().getColumn().startsWith("ROOT_LOCATION") || cond.getPredicate().getColumn().startsWith("ROOT_INSTANCE_ID") ||
                cond.getPredicate().getColumn().startsWith("ROOT_USER"))
            return true;
        return false;
    }

}

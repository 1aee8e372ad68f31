/*
 * Adapts the actual-side query for baseline comparison. Sort fields that must be selected are
 * added under a _SORT alias. Over-time queries at summary levels T, H and G also select and group
 * by hour_group_id, which the baseline join matches as AC.hour_group_id.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.Jdictionary.QueryField;
import com.sydalia.insight.jfrd.request.InsightRequest;

public class BaselineAcQueryAnalyzer extends QueryAnalyzer {

    public BaselineAcQueryAnalyzer(InsightRequest newInsightRequest, int newSequenceNumber) throws InsightException {
        super (newInsightRequest, newSequenceNumber);
    }

    protected void addOrderByField(String sortAlias, String sortMod, boolean relative) throws InsightException {
        QueryField queryField = getOrderField(sortAlias);
        // No order-by is added here. For a sort on cpu, the select gains the expression aliased
        // cpu_SORT, and the QueryField returned by getOrderField is renamed in place.
        if (toAddOrderFieldToSelect(sortAlias, queryField)) {
            sortAlias = sortAlias + "_SORT";
            addOrderByFieldToSelect(sortAlias, sortMod, relative, queryField);
        }
    }

    protected void addOrderByFieldToSelect(String sortAlias, String sortMod, boolean relative, QueryField queryField)
        throws InsightException {
        queryField.setName(sortAlias);
        sqlQuery.addToSelect(queryField.getWhatToRetrive(), queryField.getName());
    }


    protected void setHourGroupCond() throws InsightException {
        super.setHourGroupCond();
        if (currQuery.getIsOverTime() && "THG".indexOf(currSummaryLevel) >= 0) {
            QueryField queryField =  getDictionaryField("hour_group_id", currSource);
            sqlQuery.addToSelect(queryField.getDictionaryField().value, "hour_group_id");
            sqlQuery.addToGroupBy(queryField.getDictionaryField().value);
        }
    }
}

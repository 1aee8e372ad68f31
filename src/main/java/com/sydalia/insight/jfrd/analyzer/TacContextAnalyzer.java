/*
 * Builds the query context for TAC correlation requests. The header's correlation mode, read once
 * in the constructor, decides how condition sources are named and matched. Every condition is
 * kept, and every condition is in scope.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.SavvyCondition;
import com.sydalia.insight.jfrd.request.SavvyConditions;
import com.sydalia.insight.shared.SmartuneConstants;

public class TacContextAnalyzer extends ContextAnalyzer {

    /**
     * Correlation mode from the request header. It is passed with each source name to
     * isTacTechnology.
     */
    private String corolationMod;

    public TacContextAnalyzer(InsightRequest insightRequest, int sequenceNumber, DataQuery currQuery, String currSource)
            throws InsightException {
        super(insightRequest, sequenceNumber, currQuery, currSource);
        this.corolationMod = insightRequest.getHeader().getCorolationMod();
    }

    /**
     * A TAC-technology source gets the mode appended to its name. For example, source S with mode
     * M becomes "S_M". Other sources keep their plain name.
     */
    public String setCondSource(SavvyConditions savvyConditions) throws InsightException {
        String condSource = savvyConditions.getSavvyName();
        if (SmartuneConstants.getInstance().isTacTechnology(corolationMod, condSource))
            condSource = condSource + "_" + corolationMod;
        return condSource;
    }

    /**
     * A TAC-technology condition source matches whenever the current source is also TAC
     * technology, even if the names differ. Any other condition source must equal currSource
     * exactly.
     */
    public boolean toAddSource(String condSource) throws InsightException {
        if (SmartuneConstants.getInstance().isTacTechnology(corolationMod, condSource)) {
            if (SmartuneConstants.getInstance().isTacTechnology(corolationMod, currSource))
                return true;
        } else if (condSource.equals(currSource))
            return true;
        return false;
    }

    /**
     * No filtering by column here, so every condition is added.
     */
    protected boolean toAddCondition(SavvyCondition cond) throws InsightException {
        return true;
    }

    public boolean getConditionScope(int condType, String condSource, SavvyCondition cond)
            throws InsightException {
        return true;
    }
}

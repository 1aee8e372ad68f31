/*
 * Builds bind variables for an exception-rate findings query. The map variant takes the threshold
 * stored under the high exceptions rate key and delegates to the single-threshold variant. The
 * computed timeframe length is bound twice, first and second to last. Between those two copies
 * come the optional context id, the instance or app tier id and the time bounds, and the threshold
 * minimum comes last.
 */
package com.sydalia.tpm.findings.queries;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.ThresholdsInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TooManyExceptionsQuery extends AbstractFindingQuery {

    public TooManyExceptionsQuery() {
        super();
    }

    public TooManyExceptionsQuery(boolean isSpecificContextLevelSupported, boolean isAllInstancesLevelSupported) {
        super(isSpecificContextLevelSupported, isAllInstancesLevelSupported);
    }

    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,
                                                     ThresholdsInterface threshold) {
        List<BindVariable> bindVarsList = new ArrayList<BindVariable>();

        final boolean isAllInstancesView  = requestParams.isAllInstancesView();
        final boolean isRootLevelContext  = requestParams.isRootLevelContext();

        int bindVarCounter = 1;

        // Takes the difference of the two getTime() values and divides it by 1000 with integer
        // division, so any remainder is dropped; for example 7,200,999 minus 0 gives 7200.
        long timeframeSize = (requestParams.getEndTime().getTime() -
                requestParams.getStartTime().getTime()) / 1000L;

        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(timeframeSize), "NUMBER"));

        // Below the root context, the context id takes position 2, giving seven values in all
        // instead of six.
        if(!isRootLevelContext) {
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getContextId()), "NUMBER"));
        }

        if(!isAllInstancesView) {
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getInstanceId()), "NUMBER"));
        } else {
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getApptierId()), "NUMBER"));
        }
        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(requestParams.getStartTimeWithoutMilliseconds()),
                "VARCHAR"));
        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

        // Binds the same value as position 1 again, this time after the end time.
        bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(timeframeSize),"NUMBER"));
        bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(threshold.getMinValue()),"NUMBER"));

        return bindVarsList;
    }

    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,
                                                     Map<String, ThresholdsInterface> findingsThresholdsMap) {
        // A missing key passes null on, and the delegate then throws NullPointerException at
        // getMinValue.
        ThresholdsInterface threshold = findingsThresholdsMap.get(
                "High Exceptions Rate");

        return getBindVariablesValues(requestParams, threshold);
    }
}

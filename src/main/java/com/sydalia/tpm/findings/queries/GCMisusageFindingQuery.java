/*
 * Builds the bind variables for a threshold-based findings query. The map variant fetches the
 * threshold stored under the garbage collection misusage key and delegates to the single-threshold
 * variant. No constructors are declared, so only the implicit no-argument constructor exists, and
 * it calls the superclass no-argument constructor.
 */
package com.sydalia.tpm.findings.queries;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.ThresholdsInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GCMisusageFindingQuery extends AbstractFindingQuery {

    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,
                                                     ThresholdsInterface threshold) {
        List<BindVariable> bindVarsList = new ArrayList<BindVariable>();

        final boolean isAllInstancesView = requestParams.isAllInstancesView();
        final boolean isRootLevelContext = requestParams.isRootLevelContext();

        // Resolved before any add, so one INTEGER slot serves both the single-instance and the
        // all-instances views.
        String entityId;
        int bindVarCounter = 1;

        if(!isAllInstancesView) {
            entityId = String.valueOf(requestParams.getInstanceId());
        } else {
            entityId = String.valueOf(requestParams.getApptierId());
        }

        // Outside the root context the context id comes first, giving five values instead of four:
        // context, entity, start, end, threshold.
        if(!isRootLevelContext){
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getContextId()), "LONG"));
        }

        bindVarsList.add(new BindVariable(bindVarCounter++,
                entityId, "INTEGER"));
        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(threshold.getMinValue()), "NUMBER"));

        return bindVarsList;
    }

    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,
                                                    Map<String, ThresholdsInterface> findingsThresholdsMap) {
        // If the key is absent, get returns null and the delegate throws NullPointerException at
        // getMinValue.
        return getBindVariablesValues(requestParams, findingsThresholdsMap.get("Garbage Collection Misusage"));
    }
}

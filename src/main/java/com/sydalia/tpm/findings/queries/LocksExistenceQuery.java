/*
 * Supplies bind variables for a findings query that ignores thresholds; both public variants
 * delegate to a private builder that reads only the request parameters. Here the entity id always
 * comes first, followed by the context id when the context is not the root, then the start and end
 * times.
 */
package com.sydalia.tpm.findings.queries;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.ThresholdsInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocksExistenceQuery extends AbstractFindingQuery {

    public LocksExistenceQuery() {
        super();
    }

    public LocksExistenceQuery(boolean isSpecificContextLevelSupported, boolean isAllInstancesLevelSupported) {
        super(isSpecificContextLevelSupported, isAllInstancesLevelSupported);
    }

    private List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams) {
        List<BindVariable> bindVarsList = new ArrayList<BindVariable>();

        final boolean isAllInstancesView  = requestParams.isAllInstancesView();
        final boolean isRootLevelContext  = requestParams.isRootLevelContext();

        String entityId;
        int bindVarCounter = 1;

        // The all-instances flag chooses between the instance id and the app tier id for position
        // 1, both typed INTEGER.
        if(!isAllInstancesView) {
            entityId = String.valueOf(requestParams.getInstanceId());
        } else {
            entityId = String.valueOf(requestParams.getApptierId());
        }

        bindVarsList.add(new BindVariable(bindVarCounter++,
                entityId,"INTEGER"));

        // Present only below the root context, at position 2, so the list holds three values at
        // root and four otherwise, for example entity, context, start, end.
        if(!isRootLevelContext) {
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getContextId()), "LONG"));
        }

        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

        return bindVarsList;
    }

    /**
     * The threshold is unused, so the result depends only on the request.
     */
    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,
                                                     ThresholdsInterface threshold) {
        return getBindVariablesValues(requestParams);
    }

    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,
                                                     Map<String, ThresholdsInterface> findingsThresholdsMap) {
        return getBindVariablesValues(requestParams);
    }
}

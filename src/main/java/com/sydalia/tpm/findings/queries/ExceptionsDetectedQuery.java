/*
 * Supplies the bind variables for a findings query that takes no threshold: both public variants
 * ignore their threshold argument and delegate to one private builder. The builder emits an
 * optional context id, then the instance or app tier id, then the start and end times, with
 * positions counted from 1.
 */
package com.sydalia.tpm.findings.queries;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.ThresholdsInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExceptionsDetectedQuery extends AbstractFindingQuery {

    public ExceptionsDetectedQuery() {
        super();
    }

    public ExceptionsDetectedQuery(boolean isSpecificContextLevelSupported, boolean isAllInstancesLevelSupported) {
        super(isSpecificContextLevelSupported, isAllInstancesLevelSupported);
    }

    /**
     * Yields three values at the root context and four otherwise. When the context id is present
     * it takes position 1 and shifts the rest up by one, so a non-root request for a specific
     * instance gives context, instance, start, end at positions 1 to 4.
     */
    private List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams) {
        List<BindVariable> bindVarsList = new ArrayList<BindVariable>();

        final boolean isAllInstancesView  = requestParams.isAllInstancesView();
        final boolean isRootLevelContext  = requestParams.isRootLevelContext();

        int bindVarCounter = 1;
        if(!isRootLevelContext) {
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getContextId()), "NUMBER"));
        }

        // The request's own all-instances flag picks the entity: the instance id for a single
        // instance, the app tier id for the all-instances view.
        if(!isAllInstancesView) {
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getInstanceId()),"NUMBER"));
        } else {
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getApptierId()),"NUMBER"));
        }
        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

        return bindVarsList;
    }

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

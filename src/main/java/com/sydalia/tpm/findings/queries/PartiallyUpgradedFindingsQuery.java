/*
 * Binds a single INTEGER value, the environment id at position 1, for a findings query. Both
 * public variants ignore their threshold arguments and delegate to the private builder, so the
 * result is always a one-element list.
 */
package com.sydalia.tpm.findings.queries;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.ThresholdsInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PartiallyUpgradedFindingsQuery extends AbstractFindingQuery {

    /**
     * Builds a new list on every call, so a caller can change it without affecting later calls.
     */
    private List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams) {
        List<BindVariable> bindVarsList = new ArrayList<BindVariable>();

        int bindVarCounter = 1;
        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(requestParams.getEnvId()), "INTEGER"));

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

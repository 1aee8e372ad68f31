/*
 * Turns a findings request into the ordered bind variables for a query that takes no threshold.
 * Both public overloads ignore their threshold argument and delegate to one private builder. Query
 * naming and table resolution come from AbstractFindingQuery. The list order must follow the
 * placeholders of the predefined query chosen by getActualPredefinedQueryName.
 */
package com.sydalia.j2ee.focalpoint.findings.queries;

import com.sydalia.j2ee.focalpoint.findings.FindingsRequestParameters;
import com.sydalia.j2ee.focalpoint.findings.ThresholdsInterface;
import com.sydalia.shared.retriever.BindVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExceptionsDetectedQuery extends AbstractFindingQuery {
	public ExceptionsDetectedQuery() {
		super();
	}

	public ExceptionsDetectedQuery(boolean isSpecificContextLevelSupported,	boolean isAllInstancesLevelSupported) {
		super(isSpecificContextLevelSupported, isAllInstancesLevelSupported);
	}

	private List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams) {
		List<BindVariable> bindVarsList = new ArrayList<BindVariable>();
		boolean isAllInstancesView = requestParams.isAllInstancesView();
		boolean isRootLevelContext = requestParams.isRootLevelContext();
		// Positions start at 1 and shift with the optional context entry. At root level the list
		// is entity 1, start 2, end 3. At a non-root context it is context 1, entity 2, start 3,
		// end 4.
		int bindVarCounter = 1;
		// The context id is bound exactly when the context is not root. The base class appends
		// -context under that same condition, provided that level is enabled.
		if (!isRootLevelContext) {
// BindVariable (position, value, kind)
			bindVarsList.add(new BindVariable(bindVarCounter++,
					String.valueOf(requestParams.getContextId()), "NUMBER"));
		}

		if (!isAllInstancesView) {
			bindVarsList.add(new BindVariable(bindVarCounter++,
					String.valueOf(requestParams.getInstanceId()), "NUMBER"));
		}
// For all-instances we want to find all instances from current AppTier
		else {
			bindVarsList.add(new BindVariable(bindVarCounter++,
					String.valueOf(requestParams.getApptierId()), "NUMBER"));
		}

// Dates should be without milliseconds
		bindVarsList.add(new BindVariable(bindVarCounter++,
				String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));

		bindVarsList.add(new BindVariable(bindVarCounter++,
				String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
		return bindVarsList;
	}

	@Override
	public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams, ThresholdsInterface threshold) {
		return getBindVariablesValues(requestParams);
	}

	@Override
	public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams, Map<String, ThresholdsInterface> findingsThresholdsMap) {
		return getBindVariablesValues(requestParams);
	}
}

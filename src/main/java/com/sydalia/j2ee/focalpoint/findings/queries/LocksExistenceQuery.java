/*
 * Turns a findings request into the ordered bind variables for a query that takes no threshold.
 * Both public overloads ignore their threshold arguments and delegate to one private builder.
 * Unlike the exceptions-detected builder, the entity id always comes first and the optional
 * context id second.
 */
package com.sydalia.j2ee.focalpoint.findings.queries;

import com.sydalia.j2ee.focalpoint.findings.FindingsRequestParameters;
import com.sydalia.j2ee.focalpoint.findings.ThresholdsInterface;
import com.sydalia.shared.retriever.BindVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocksExistenceQuery extends AbstractFindingQuery {
	public LocksExistenceQuery() {
		super();
	}

	public LocksExistenceQuery(boolean isSpecificContextLevelSupported,	boolean isAllInstancesLevelSupported) {
		super(isSpecificContextLevelSupported, isAllInstancesLevelSupported);
	}

	private List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams) {
// For specific instance view we pass the instance ID, for all instances
// -the AppTier ID
		List<BindVariable> bindVarsList = new ArrayList<BindVariable>();
		boolean isAllInstancesView = requestParams.isAllInstancesView();
		boolean isRootLevelContext = requestParams.isRootLevelContext();

		String entityId;
		// Position 1 always holds the entity id, bound as INTEGER, at every context level.
		int bindVarCounter = 1;
		if (!isAllInstancesView) {
			entityId = String.valueOf(requestParams.getInstanceId());
		} else {
			entityId = String.valueOf(requestParams.getApptierId());
		}
		bindVarsList.add(new BindVariable(bindVarCounter++, entityId, "INTEGER"));

		// A non-root context puts the context id, bound as LONG, at position 2 and pushes start
		// and end to 3 and 4. At root level, start and end sit at 2 and 3.
		if (!isRootLevelContext) {
			bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getContextId()), "LONG"));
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

/*
 * Builds ordered bind variables for a query compared against a threshold. The time-window length
 * in seconds is bound both first and second-to-last. The optional context id, the instance or
 * apptier id and the start and end times fall between them, and the threshold's minimum value
 * comes last. The map overload looks up its threshold by title and delegates to the threshold
 * overload.
 */
package com.sydalia.j2ee.focalpoint.findings.queries;

import com.sydalia.j2ee.focalpoint.findings.FindingsRequestParameters;
import com.sydalia.j2ee.focalpoint.findings.ThresholdsInterface;
import com.sydalia.shared.retriever.BindVariable;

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
	public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams, ThresholdsInterface threshold) {
		List<BindVariable> bindVarsList = new ArrayList<BindVariable>();
		boolean isAllInstancesView = requestParams.isAllInstancesView();
		boolean isRootLevelContext = requestParams.isRootLevelContext();
		int bindVarCounter = 1;
		// The window length is in whole seconds: getTime values 3,600,000 apart give 3600. Integer
		// division drops any remainder, so values 1,500 apart give 1.
		long timeframeSize = (requestParams.getEndTime().getTime() - requestParams.getStartTime().getTime()) / 1000L;

// int beginPos, String value, String kind
		bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(timeframeSize), "NUMBER"));

		if (!isRootLevelContext) {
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

		// With a root context and a single-instance view, the positions run timeframe 1, instance
		// 2, start 3, end 4, timeframe 5, minimum 6. A non-root context inserts the context id at
		// 2 and shifts every later entry by one.
		bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(timeframeSize),"NUMBER"));
		bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(threshold.getMinValue()),"NUMBER"));
		return bindVarsList;
	}

	@Override
	public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,	Map<String, ThresholdsInterface> findingsThresholdsMap) {
// The threshold for this finding is keyed by its title "High Exceptions Rate"
		ThresholdsInterface threshold = findingsThresholdsMap.get("High Exceptions Rate");
		// If the map lacks this key, threshold is null, and the delegate throws
		// NullPointerException when it calls getMinValue.
		return getBindVariablesValues(requestParams, threshold);
	}
}

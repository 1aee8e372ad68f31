/*
 * Flushes the summary records collected by SummaryStep through the loading manager wrapper.
 */
package com.sydalia.insight.loading.steps;

import com.sydalia.insight.commonutils.InsightException;

public class FlushSummaryStep extends BaseFileStep
{
	public void doStep() throws InsightException
	{
		context.loadingManagerWrapper.flushLoadingWrapperRecords();
	}
}

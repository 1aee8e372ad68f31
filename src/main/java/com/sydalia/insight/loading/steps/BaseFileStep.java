/*
 * Base for steps that run once per file rather than once per record.
 */
package com.sydalia.insight.loading.steps;

import com.sydalia.insight.commonutils.InsightException;

public abstract class BaseFileStep extends BaseStep
{
	public abstract void doStep() throws InsightException;
}

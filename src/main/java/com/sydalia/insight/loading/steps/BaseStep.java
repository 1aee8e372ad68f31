/*
 * Gives every step the shared per-file context before it runs.
 */
package com.sydalia.insight.loading.steps;

public abstract class BaseStep
{
	StepContext context;
	public void setContext(StepContext _context)
	{
		context = _context;
	}
}

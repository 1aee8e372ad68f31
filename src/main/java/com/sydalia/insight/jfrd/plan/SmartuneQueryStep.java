package com.sydalia.insight.jfrd.plan;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.analyzer.RequestAnalyzer;
import com.sydalia.insight.jfrd.analyzer.SmartuneRequestAnalyzer;

/**
 * Query step that builds its PW query with the Smartune request analyzer.
 */

public class SmartuneQueryStep extends QueryStep
{
	/**
	 * Only delegates to the base constructor, which picks the queries builder.
	 */
	public SmartuneQueryStep() throws InsightException
	{
		super();
	}

	/**
	 * Creates the Smartune request analyzer.
	 *
	 * @return request analyzer.
	 * @throws InsightException
	 */
	@Override
	protected RequestAnalyzer getRequestAnalyzer() throws InsightException
	{
		// Reads insightRequest and sequenceNumber from the base fields, so it gives a usable
		// analyzer only after buildSql has stored them.
		return new SmartuneRequestAnalyzer(insightRequest, sequenceNumber);
	}	
}

/*
 * Counts web requests per browser via "GetWebBrowsers", with one column per BROWSER value; the
 * instance query key selects one instance, and otherwise the application's web instances are used.
 */
package com.sydalia.infra.retriever.core.workers;

import com.sydalia.infra.retriever.core.RetrieverFactory;

public class WebBrowsers extends WebQueryJoinedRows
{
	@Override
	protected String getQueryName()
	{
		return "GetWebBrowsers";
	}
	
	@Override
	protected String getJoinedColumn()
	{
		return "BROWSER";
	}
	
	@Override
	protected boolean isPerInstance()
	{
		if(getRetrieverQuery().equals(RetrieverFactory.WEB_BROWSERS_INSTANCE))
			return true;
		else
			return false;
	}
}

/*
 * Counts web requests per platform via "GetWebPlatforms", with one column per PLATFORM value; the
 * instance query key selects one instance, and otherwise the application's web instances are used.
 */
package com.sydalia.infra.retriever.core.workers;

import com.sydalia.infra.retriever.core.RetrieverFactory;

public class WebPlatforms  extends WebQueryJoinedRows
{
	@Override
	protected String getQueryName()
	{
		return "GetWebPlatforms";
	}
	
	@Override
	protected String getJoinedColumn()
	{
		return "PLATFORM";
	}
	
	@Override
	protected boolean isPerInstance()
	{
		if(getRetrieverQuery().equals(RetrieverFactory.WEB_PLATFORMS_INSTANCE))
			return true;
		else
			return false;
	}
}

/*
 * Runs "GetWebUsers" through WebQuery without column joining; the web-users-instance key scopes it
 * to one instance, and otherwise to the application's web instances.
 */
package com.sydalia.infra.retriever.core.workers;

import com.sydalia.infra.retriever.core.RetrieverFactory;

public class WebUsers extends WebQuery
{
	@Override
	protected String getQueryName()
	{
		return "GetWebUsers";
	}
	
	@Override
	protected boolean isPerInstance()
	{
		if(getRetrieverQuery().equals(RetrieverFactory.WEB_USERS_INSTANCE))
			return true;
		else
			return false;
	}
}

package com.sydalia.web.setup.components.types.method;

import com.sydalia.shared.util.collection.Code;

/**
 * Authentication method the web collector uses to log on to the monitored web server; the code is
 * passed to the connection tool as its "-authmethod" value.
 */
public abstract class WebServerMethod extends Code
{
	public WebServerMethod(String code)
	{
		super(code);
	}
	
	/**
	 * Resource text keys are built from this prefix plus the code, e.g. "WEB_SERVER_METHOD_ntlm".
	 */
	@Override
	protected String getResourceTextPrefix()
	{
		return "WEB_SERVER_METHOD_";
	}
}

package com.sydalia.web.setup.components.types.method;

/**
 * HTTP basic authentication, registered under the code "basic".
 */
public class WebServerMethodBasic extends WebServerMethod
{
	public WebServerMethodBasic()
	{
		super("basic");
	}
}

package com.sydalia.web.setup.components.types.method;

/**
 * HTTP digest authentication, registered under the code "digest".
 */
public class WebServerMethodDigest extends WebServerMethod
{
	public WebServerMethodDigest()
	{
		super("digest");
	}
}

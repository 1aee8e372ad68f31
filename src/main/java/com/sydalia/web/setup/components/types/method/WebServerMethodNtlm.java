package com.sydalia.web.setup.components.types.method;

/**
 * NTLM authentication, registered under the code "ntlm".
 */
public class WebServerMethodNtlm extends WebServerMethod
{
	public WebServerMethodNtlm()
	{
		super("ntlm");
	}
}

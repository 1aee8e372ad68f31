package com.sydalia.web.setup.components.types.bits;

/**
 * 64-bit web server, registered under the code "64".
 */
public class WebServerBits64 extends WebServerBits
{
	public WebServerBits64()
	{
		super("64");
	}
}

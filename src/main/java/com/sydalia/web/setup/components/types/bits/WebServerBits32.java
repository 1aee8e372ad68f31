package com.sydalia.web.setup.components.types.bits;

/**
 * 32-bit web server, registered under the code "32".
 */
public class WebServerBits32 extends WebServerBits
{
	public WebServerBits32()
	{
		super("32");
	}
}

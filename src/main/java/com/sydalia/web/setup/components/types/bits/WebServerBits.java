package com.sydalia.web.setup.components.types.bits;

import com.sydalia.shared.util.collection.Code;

/**
 * Bitness of a web server binary, as detected ("versionBitsNum") or chosen in setup.
 */
public abstract class WebServerBits extends Code
{
	public WebServerBits(String code)
	{
		super(code);
	}
	
	/**
	 * Resource text keys are built from this prefix plus the code, e.g. "WEB_SERVER_BITS_64".
	 */
	@Override
	protected String getResourceTextPrefix()
	{
		return "WEB_SERVER_BITS_";
	}
}

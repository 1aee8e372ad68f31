package com.sydalia.infra.i3focalpoint;

/**
 * Constants
 *
 */
public class I3fpConsts
{
	/** Connection type to handled pooling driver */
	public static final String CONNECTION_POOL_HSQL     = "hsql";
	/** Connection type to external pooling driver */
	public static final String CONNECTION_POOL_PW     = "pw";	
	/** Brand of installation */
	public static final String BRAND = "BRAND";
}

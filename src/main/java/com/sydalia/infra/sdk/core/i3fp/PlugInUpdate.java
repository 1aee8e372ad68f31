package com.sydalia.infra.sdk.core.i3fp;

/**
 * During SDK plug-in's Installation - Supports in-plug-in-update
 * 
 * Do not implement anything.
 * Return Success.
 */
public class PlugInUpdate extends PlugDummyResponse {

	public static final String SERVICE_ID  = 
		"in-plug-in-update";
	
	public PlugInUpdate() {
		// Ok flag only, so the reply is just "+OK".
		super(false, true);
	}
}

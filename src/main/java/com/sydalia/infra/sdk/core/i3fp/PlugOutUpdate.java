package com.sydalia.infra.sdk.core.i3fp;

/**
 * Supports in-plug-out-update.
 * 
 * Do not implement anything.
 * Return Success.
 */
public class PlugOutUpdate extends PlugDummyResponse {

	public static final String SERVICE_ID  = 
		"in-plug-out-update";
	
	public PlugOutUpdate() {
		// Ok flag only, so the reply is just "+OK".
		super(false, true);
	}
}

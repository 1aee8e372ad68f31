package com.sydalia.infra.sdk.core.i3fp;

/**
 * Supports in-plug-out-get-action-items.
 * 
 * Do not implement anything.
 */
public class PlugOutActionItems extends PlugDummyResponse {

	public static final String SERVICE_ID  = 
		"in-plug-out-get-action-items";
	
	public PlugOutActionItems() {
		// Neither flag set, so only the "== done ==" marker is written.
		super(false, false);
	}
}

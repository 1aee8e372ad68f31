package com.sydalia.infra.sdk.core.i3fp;

/**
 * Supports in-plug-out-publish.
 * Returns an empty publish-plug-in response.
 */
public class PlugOutPublish extends PlugDummyResponse {

	public static final String SERVICE_ID  = 
		"in-plug-out-publish";
	
	public PlugOutPublish() {
		// Publish flag set, so an empty publish-plug-in XML is returned.
		super(true, false);
	}
}

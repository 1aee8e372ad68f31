package com.sydalia.infra.sdk.core.i3fp;

/**
 * Supports in-plug-in-publish.
 * Returns an empty publish-plug-in response.
 */
public class PlugInPublish extends PlugDummyResponse {

	public static final String SERVICE_ID  = 
		"in-plug-in-publish";
	
	public PlugInPublish() {
		// Publish flag set, so an empty publish-plug-in XML is returned.
		super(true, false);
	}
}

/*
 * Answers in-plug-in-get-action-items with the base class's done marker, because both flags are
 * false.
 */
package com.sydalia.infra.sdk.core.i3fp;

/**
 * Supports in-plug-in-get-action-items.
 * 
 */
public class PlugInActionItems extends PlugDummyResponse {

	public static final String SERVICE_ID  = 
		"in-plug-in-get-action-items";
	
	public PlugInActionItems() {
		super(false, false);
	}
}

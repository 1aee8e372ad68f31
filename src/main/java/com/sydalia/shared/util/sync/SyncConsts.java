/*
 * String constants shared by the sync code: three request tag names and a file-name postfix.
 */
package com.sydalia.shared.util.sync;

public class SyncConsts 
{
	public final static String PROXY_ID_TAG = "proxy-id";
	public final static String FULL_SYNC_TAG = "full-sync";
	public final static String SUPPRESS_ERROR_TAG = "suppress-error";

	public final static String FULL_POSTFIX = "_full";
}

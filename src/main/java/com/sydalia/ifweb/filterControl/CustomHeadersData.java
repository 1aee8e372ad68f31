/*
 * Loads custom header definitions from a registry for CustomHeadersUpdater to turn into script.
 * retrieveDataFromReg must run before getCustomHeaders, which returns null until a value has been
 * found. It reads one key and builds at most one header.
 */
package com.sydalia.ifweb.filterControl;

import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;

public class CustomHeadersData {
	private CustomHeader[] customHeaders;
	
	private static final String TAG_USER_DEFINED_COLLECTION= "user-defined-collection";
	private static final String PREFIX_TAG_USER_DEFINED_TRAN_NAME = "user-defined-transaction-name";
	private static final String TAG_DOM_ELEMENT = "dom-element";
	
	public static final String USER_DEFINED_SUFFIX_TO_EXCLUDE = "client-ip";
	AppLogger logger = FilterControl.getLogger();

	public boolean retrieveDataFromReg(Registry reg) throws Exception {
		// check for user defined collection
		String regPath = "general" + "\\"
				+ TAG_USER_DEFINED_COLLECTION + "\\"
				+ PREFIX_TAG_USER_DEFINED_TRAN_NAME
				+ "\\" + TAG_DOM_ELEMENT;

		// A missing value returns false and leaves customHeaders as it was, so a result from an
		// earlier successful call is kept.
		String value = reg.getString(regPath, null);
		if (value == null) {
			return false;
		}

		// The single header is named user-defined-transaction-name, has type dom-element and holds
		// the registry value.
		this.customHeaders = new CustomHeader[1];

		
		this.customHeaders[0] = new CustomHeader(
				PREFIX_TAG_USER_DEFINED_TRAN_NAME, TAG_DOM_ELEMENT, value);
		logger.config("setting user defined dom element to '" + value + "'");
		return true;
	}
	
	public CustomHeader[] getCustomHeaders() {
		return customHeaders;
	}
	
	public String toString() {
		return E2EUtils.objectArrayToString(customHeaders);
	}

}

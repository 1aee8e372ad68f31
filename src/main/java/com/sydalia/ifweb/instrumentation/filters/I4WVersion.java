/*
 * Exposes the product version text as one public constant.
 */
package com.sydalia.ifweb.instrumentation.filters;

public class I4WVersion {
	public static final String I4W_PRODCUT_VERSION = "9.6.3.98 (05/13/2015)";
}

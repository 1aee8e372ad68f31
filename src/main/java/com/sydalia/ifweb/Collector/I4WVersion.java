package com.sydalia.ifweb.Collector;

/**
 * Holds the product version string reported by the web collector.
 */
public class I4WVersion {
	/**
	 * ITRAC WEB PRODUCT VERSION.<br>
	 */
	public static final String I4W_PRODCUT_VERSION = "9.6.3.98 (05/13/2015)";



}

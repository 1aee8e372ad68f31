package com.sydalia.ifweb.ivp;

/**
 * Holds the version string that IVPRunner logs at startup.
 */
public class I4WVersion {
	
	/**
	 * This is the products version number.
	 */	
	public final static String I4W_PRODCUT_VERSION = "9.6.3.98 (05/13/2015)";
}

/*
 * Build identification constants, exposed as public strings for other code to read.
 */
package com.sydalia.oracle.shared;

//Version constants
public final class Version
{
	public static final String BUILD_DATE 	 = "12-05-2015";
	public static final String BUILD_VERSION = "9.6.3";
	public static final String BUILD_USER 	 = "i4o";
	public static final String BUILD_NUMBER  = "000953";
}

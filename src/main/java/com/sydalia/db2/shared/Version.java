/*
 * Build identification strings, held as public constants for other code to read.
 */
package com.sydalia.db2.shared;

public final class Version
{
	public static final String BUILD_DATE = "13-05-2015";
	public static final String BUILD_VERSION = "9.6.3";
	public static final String BUILD_USER = "mssqluser";
	public static final String BUILD_NUMBER = "000651";
}

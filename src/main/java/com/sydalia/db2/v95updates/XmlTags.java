/*
 * String codes passed to the update utilities to select the product, the install kind and the OS
 * flavor.
 */
package com.sydalia.db2.v95updates;

public final class XmlTags
{
	public static final String DB2_PROD = "UD";
	public static final String DB2_FP_INSTALL = "FP";
	public static final String DB2_COL_INSTALL = "UDCOL";
	public static final String TECH = "UD";

	public static final String WIN = "WIN";
	public static final String UNIX = "UNIX";
}

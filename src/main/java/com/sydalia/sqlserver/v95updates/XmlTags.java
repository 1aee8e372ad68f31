/*
 * Codes used by the update steps in this package: product "SQ", installation types "FP" and
 * "SQCOL", and OS flavors "WIN" and "UNIX".
 */
package com.sydalia.sqlserver.v95updates;

public final class XmlTags {
    public static final String SQL_PRODUCT = "SQ";

    public static final String SQL_FP_INSTALL = "FP";
    public static final String SQL_COL_INSTALL = "SQCOL";

    public static final String TECH = "SQ";

    public static final String WIN = "WIN";
    public static final String UNIX = "UNIX";
}

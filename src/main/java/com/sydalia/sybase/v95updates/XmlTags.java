/*
 * Holds string constants that the update classes compare against or pass to the utilities: OS
 * flavors, a tech code and install type codes.
 */
package com.sydalia.sybase.v95updates;

public final class XmlTags
{
  // these needs to match the xml exactly
  public static final String SY_PROD = "SY";

  public static final String SY_FP_INSTALL = "FP";

  public static final String SY_COL_INSTALL = "SYCOL";

  /**
   * Same value as SY_PROD; it is used as the tech argument when looking up instances.
   */
  public static final String TECH = "SY";

  public static final String WIN = "WIN";
  public static final String UNIX = "UNIX";
}

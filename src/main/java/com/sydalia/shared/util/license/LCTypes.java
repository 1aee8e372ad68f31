/*
 * Three-letter license type codes as constants; LCTYPE_COLLECTOR and LCTYPE_COLECTOR hold the same
 * code.
 */
package com.sydalia.shared.util.license;

public class LCTypes
{
    public final static String LCTYPE_COLLECTOR = "LCL";
    public final static String LCTYPE_COLECTOR = "LCL";
    public final static String LCTYPE_INSIGHT = "LIS";
    public final static String LCTYPE_PULSE = "LPU";
    public final static String LCTYPE_WAREHOUSE = "LPW";
    public final static String LCTYPE_GUI = "LUI";
    public final static String LCTYPE_FORESIGHT = "LFS";
    public final static String LCTYPE_SMARTUNE = "LST";
}

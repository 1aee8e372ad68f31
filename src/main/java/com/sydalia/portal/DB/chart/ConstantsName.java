package com.sydalia.portal.DB.chart;

/**
 * ConstantsName holds the names of the multiple axis chart types
 */
public class ConstantsName {
    /**
     * Values are compared as strings, so callers must pass these exact spellings.
     */
    public static String OverLayChartMultiY = "overlay";
    public static String OverLayChart = "multipleLine";
}

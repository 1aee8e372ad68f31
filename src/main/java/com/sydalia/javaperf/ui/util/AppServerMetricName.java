/*
 * Holds a vendor and metric name pair, each settable, and joins them for display.
 */
package com.sydalia.javaperf.ui.util;

public class AppServerMetricName {
    String vendor;
    String metricName;

    public AppServerMetricName(String vendor, String metricName) {
        this.vendor = vendor;
        this.metricName = metricName;
    }

    public String getMetricName() {
        return metricName;
    }

    public void setMetricName(String metricName) {
        this.metricName = metricName;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * For vendor "A" and metric "B" this yields "A : B"; a null part prints as "null".
     */
    public String getLongFormattedName() {
        return getVendor() + " : " + getMetricName();
    }
}

/*
 * Helper that PlatformMetricsAgent initializes, then asks to fill a caller-supplied double array.
 */
package com.sydalia.javaperf.log;

public interface PlatformMetricsAgentJNI0 {
	void initialize();
	void getPlatformMetrics(double[] metrics);
}

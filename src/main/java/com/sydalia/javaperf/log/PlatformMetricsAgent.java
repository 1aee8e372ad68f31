/*
 * Lazily created singleton that gets its metrics helper from LogPlugIn and initializes it in the
 * constructor, so initialize always precedes the first metrics request. Each request fills a
 * one-slot array, then scales the CPU value.
 */
package com.sydalia.javaperf.log;

public class PlatformMetricsAgent {

	/**
	 * Index of the CPU value in the array from getPlatformMetrics.
	 */
	public static final int PERCENT_CPU=0;
	public static final int MEMORY_USAGE=1;

	private static PlatformMetricsAgent instance = null;

	private PlatformMetricsAgentJNI0 platformMetricsAgentJNI0 ;

	private PlatformMetricsAgent() { 
		platformMetricsAgentJNI0 = LogPlugIn.getInstance().getPlatformMetricsAgentJNI0();
		platformMetricsAgentJNI0.initialize();
	}

	public static PlatformMetricsAgent getInstance() {
		if (instance == null)
			instance = new PlatformMetricsAgent();
		
		return instance;
	}

	public double[] getPlatformMetrics() {
		double[] platformMetrics = new double[1];
		
		platformMetricsAgentJNI0.getPlatformMetrics(platformMetrics);
		// spread the reported CPU value over all processors, capped at 100
		int numOfCpus = Runtime.getRuntime().availableProcessors();
		// Example: 350 reported on 4 processors gives 87.5; 900 on 4 gives 225, which is capped to
		// 100.
		double cpuVal = (platformMetrics[PERCENT_CPU] / numOfCpus);
		if (cpuVal > 100) {
			cpuVal = 100;
		}
		platformMetrics[PERCENT_CPU] = cpuVal;
		return platformMetrics;
	}

}

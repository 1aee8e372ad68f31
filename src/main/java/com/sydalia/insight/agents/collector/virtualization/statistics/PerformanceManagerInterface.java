/*
 * Contract for the performance-counter source: whether counters exist, initialization and refresh,
 * lookup of a counter's column and name by id and type, and value normalization.
 */
package com.sydalia.insight.agents.collector.virtualization.statistics;

public interface PerformanceManagerInterface {
	boolean hasPerfCounter();
	void init() throws Exception;
	String getColumnById(int counterId, String type);
	String getNameById(int counterId, String type);
	Double normalizeCounter(int counterId, String type, double value, int intervalInMilis);
	double normalizeTimeSlice(int counterId, String type, double value, double timeInterval);
	Object checkForUpdates(String key);
	void refresh() throws Exception;
}

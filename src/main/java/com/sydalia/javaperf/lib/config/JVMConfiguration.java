/*
 * Per-JVM data collection settings as getter and setter pairs: intervals, SQL capture limits,
 * stack depth, direct connect, and exception filtering. Changes are persisted by calling write.
 */
package com.sydalia.javaperf.lib.config;

public interface JVMConfiguration {

	public String getHostName();
	public void setHostname(String hostname);

	public String getVendor();
	public void setVendor(String vendor);

	/**
	 * The setter parameters name the unit for each interval value: minutes here and for the
	 * aggregation interval.
	 */
	public int getMemCollInterval();
	public void setMemCollInterval(int minutes);
	
	public int getAggInterval();
	public void setAggInterval(int minutes);
	
	public int getTopNSql();
	public void setTopNSql(int n);
	
	/**
	 * The threshold is a long, and its setter parameter is named ms.
	 */
	public long getMinSQLThreshold();
	public void setMinSQLThreshold(long ms);

	public boolean getDataCollEnabled();
	public void setDataCollEnabled(boolean enabled);
	
	public int getMaxStackDepth();
	public void setMaxStackDepth(int depth);
	
	public boolean getIXPDirectConnectEnabled();
	public void setIXPDirectConnectEnabled(boolean enabled);
	
	public int getIXPDirectConnectPort();
	public void setIXPDirectConnectPort(int port);
	
	public String getExceptionFilterByName();
	public void setExceptionFilterByName(String exceptionFilters);
	
	public int getFilteringMethod();
	public void setFilteringMethod(int filteringMethod);
	
	public int getFilteringPercent();
	public void setFilteringPercent(int percentage);
	
	public int getFilteringThreshold();
	public void setFilteringThreshold(int threshold);
	
	public boolean getKeepExceptions();
	public void setKeepExceptions(boolean keepExceptions);
	
	public boolean getUseStartupClass();
	public void setUseStartupClass(boolean saved);
	
	/**
	 * Persists the current values; it may throw on failure.
	 */
	public void write() throws Exception;
}

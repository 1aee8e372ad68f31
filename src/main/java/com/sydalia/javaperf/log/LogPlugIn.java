/*
 * Base for the log plug-in: a cached instance fetched from PlugInManager under the
 * "com.sydalia.javaperf.log" key, plus abstract accessors for collector host and port, aggregation
 * interval, vendor and helper objects such as the platform metrics helper.
 */
package com.sydalia.javaperf.log;

import com.sydalia.javaperf.plugin.AbstractPlugIn;
import com.sydalia.javaperf.plugin.PlugInManager;

import java.io.IOException;

public abstract class LogPlugIn extends AbstractPlugIn {
	
	private static LogPlugIn instance;
	
	/**
	 * Looks up the plug-in only while the cache is null, so a null result means the next call
	 * looks again; a registered plug-in that is not a LogPlugIn fails the cast.
	 */
	public static LogPlugIn getInstance() {
		if (instance == null)
			instance = (LogPlugIn) PlugInManager.getInstance().getPlugIn("com.sydalia.javaperf.log");
		return instance;
	}
	
	LogPlugIn() {
	}
	
	public abstract void startRMIJVMConnection(String rmiRegName, String collectorHost, int collectorPort) throws IOException;
	public abstract LogJNI0 getLogJNI0();
	public abstract LogJNITest0 getLogJNITest0();
	public abstract PlatformMetricsAgentJNI0 getPlatformMetricsAgentJNI0();
	public abstract String getCollectorHost();
	public abstract int getCollectorPort();
	public abstract long getAggInterval();
	public abstract String getVendor();
	public abstract JVMNamingService getJVMNamingService();
}

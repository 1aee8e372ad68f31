/*
 * Groups the archive agent's settings into nested section interfaces, each reached through its own
 * getter: listener and its collectors, data processing engine, data manager, thread pool and
 * historical data. Most members are read-only. Setters exist only for the debug flag, data manager
 * overflow and aging, the listener's collector list, and a collector's host and port. The write
 * methods persist the whole configuration, either to its own destination or to a supplied writer.
 */
package com.sydalia.javaperf.lib.config;

import java.io.PrintWriter;
import java.util.List;

/**
 * A wrapper for the configuration object.
 */
public interface ArchiveAgentConfiguration {	
	public boolean isDebug();
	
	public void setDebug(boolean debug);
	
	public int getTimeSyncPeriod();

	public Listener getListener();
	
	public DataProcessingEngine getDataProcessingEngine();
	
	public DataManager getDataManager();
	
	public ThreadPool getThreadPool();
	
	public HistoricalData getHistoricalData();

	public void write() throws Exception;
	
	public void write(PrintWriter pw) throws Exception;
	
	public interface HistoricalData {
		public int getSampleInterval();
		
		public int getRetryInterval();
		
		public int getQueueSizeLimit();
	}
		
	public interface ThreadPool {
		public int getBufferSize();
		
		public int getCoreThreadCount();
		
		public int getThreadQueueSize();
		
		public int getThreadTimeout();
		
		public int getMonitorInterval();
	}
		
	public interface DataManager {
		public String getPoolName();
		
		public boolean isOverflowEnabled();
		
		public void setOverflowEnabled(boolean overflowEnabled);
		
		public int getAgingTimespan();
		
		public void setAgingTimespan(int timespan);
		
		public boolean isRunOptimizerEnabled();
	}
	
	public interface DataProcessingEngine {
		public String getPoolName();
		
		/**
		 * Returns a Boolean object rather than a primitive, so callers that unbox it must be ready
		 * for null.
		 */
		public Boolean isNonCachedNormalization();
		
		public List getServiceRequestTypes(); 
		
		public int getServiceRequestTypeCount();	
	}
		
	public interface Listener {
		public int getListenPort();
		
		public List getCollectors();
		
		public int getCollectorCount();
		
		public void clearCollectors();
		
		/**
		 * Collectors are added with host, port and retry interval, but removeCollector matches on
		 * host alone.
		 */
		public void addCollector(String host, int port, 
									int retryInterval);
		
		public void removeCollector(String host);
		
		public interface Collector {
			public String getHostName();
			
			public void setHostName(String hostname);
			
			public int getPort();
			
			public void setPort(int port);
			
			public int getRetryInterval();
			
			public boolean useEncryption();
		}
	}	
}

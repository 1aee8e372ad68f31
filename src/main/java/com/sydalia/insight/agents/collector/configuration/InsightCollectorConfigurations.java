/*
 * Holds the collector's tuning settings. loadDefaultConf fills every field first; then, when not
 * in remote mode, loadConfFromReg overrides each field whose element exists under the collector
 * registry root for the local server. Values are read once, during construction, and callers then
 * read them through the getters. printCurrentConfig appends the final values to the shared
 * current-config file and also sends them to the log.
 */
package com.sydalia.insight.agents.collector.configuration;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.Constants;

import java.io.BufferedWriter;
import java.io.FileWriter;

import org.jdom.Element;

public class InsightCollectorConfigurations {
	
	/**
	 * Stays null if the Registry constructor throws, because that failure is only logged.
	 */
	private Registry collectorRegistry = null;
	
	boolean  enableSummery;
	boolean  deleteDatFiles;
	int numberOfErrorFiles;
	int  maxNumOfThreads;
	int dataProcessorSleepTime;
	int maxNumOfFilesInLoadDir;
	/**
	 * These are held as long but parsed from the registry with Integer.parseInt, so registry
	 * values must fit the int range.
	 */
	long  summarySlicePeriod;
	long summarydelayPeriod;
	/**
	 * The defaults for these two association server timings are 10 seconds and 5000 milliseconds.
	 */
	long assocServerStartMaxWaitSec;
	long assocServerSleepMsec;
	
	protected AppLogger  logger;

	public InsightCollectorConfigurations(AppLogger logger) throws Exception {
		String serverName=BasicConfigurationManager.getLocalServerName();
		String sRegistryRoots[] = {Constants.RegistryAndDBConfigurations.collectorRegPath(serverName)};
				
		this.logger=logger;
		
		// Defaults must be set before the registry is read, so that any key absent from the
		// registry keeps a usable value, as do all keys in remote mode.
		loadDefaultConf();
		
		logger.config("loading collector registry for server '" + serverName + "'");
			
		try {
			// A failure here is logged, and construction goes on with the defaults already in
			// place.
			collectorRegistry = new Registry(sRegistryRoots, Constants.RegistryAndDBConfigurations.COLLECTOR_LOCAL_REGISTRY_FILE,null,logger);
		}
		catch(Exception e) {
			logger.severe(e);
		}	
		
		// In remote mode the registry is still opened, but its values are not applied.
		if (!BasicConfigurationManager.isRemoteMode())
			loadConfFromReg();
		
		
		logger.config("finished loading collector registry");
	}
	
	private void loadConfFromReg() throws Exception {

		Element root = collectorRegistry.getRoot();
		
		if (root != null) {
			
			Element element = root.getChild("enable_summery");
			if (element!=null)
			{
				// Only the text false, in any case, disables the setting; any other value,
				// including an empty one, enables it.
				if (element.getValue().equalsIgnoreCase("false"))
					enableSummery=false;
				else
					enableSummery=true;
			}
			
			element = root.getChild("max_error_files");
			if (element!=null)
				numberOfErrorFiles = Integer.parseInt(element.getValue());	
			
			element = root.getChild("max_num_of_DP_threads");
			if (element!=null)
				maxNumOfThreads = Integer.parseInt(element.getValue());
			
			element = root.getChild("dataprocessor_sleep_time");
			if (element!=null)
				dataProcessorSleepTime = Integer.parseInt(element.getValue());
			
			element = root.getChild("max_num_of_files_in_load_dir");
			if (element!=null)
				maxNumOfFilesInLoadDir = Integer.parseInt(element.getValue());
			
			// The registry keys keep the summeary spelling, and an element must carry exactly that
			// name to be found.
			element = root.getChild("summeary_slice_period");
			if (element!=null)
				summarySlicePeriod = Integer.parseInt(element.getValue());
			
			element = root.getChild("summeary_delay_period");
			if (element!=null)
				summarydelayPeriod = Integer.parseInt(element.getValue());
			
			element = root.getChild("delete_dat_files");
			if (element!=null)
			{
				if (element.getValue().equalsIgnoreCase("false"))
					deleteDatFiles=false;
				else
					deleteDatFiles=true;
			}
			
			element = root.getChild("assoc_server_start_max_wait_sec");
			if (element!=null)
				assocServerStartMaxWaitSec = Integer.parseInt(element.getValue());
			
			element = root.getChild("assoc_server_sleep_msec");
			if (element!=null)
				assocServerSleepMsec = Integer.parseInt(element.getValue());
		}	
	}
	
	private void loadDefaultConf() {
		enableSummery=true;
		numberOfErrorFiles = 100; 
		maxNumOfThreads = 40; 
		dataProcessorSleepTime = 500;
		maxNumOfFilesInLoadDir = 2000;
		summarySlicePeriod = Constants.DEFAULT_SUMMARY_SLICE_PERIOD;
		summarydelayPeriod = Constants.DEFAULT_SUMMARY_DELAY_PERIOD;	
		deleteDatFiles=true;	
		assocServerStartMaxWaitSec=10;
		assocServerSleepMsec=5000;
	}
	
	/**
	 * Returns a help text of key=type lines built from fixed strings, not from the current values.
	 */
	public String getConfigOptions() {
		StringBuilder	strBuild = new StringBuilder();
		
		strBuild.append("enable_summery=true/false" + "\n");
		strBuild.append("delete_dat_files=true/false" + "\n");
		strBuild.append("max_error_files=Integer" + "\n");
		strBuild.append("max_num_of_DP_threads=Integer" + "\n");
		strBuild.append("dataprocessor_sleep_time=Integer" + "\n");
		strBuild.append("max_num_of_files_in_load_dir=Integer" + "\n");
		strBuild.append("summeary_slice_period=Long" + "\n");
		strBuild.append("summeary_delay_period=Long" + "\n");
		
		return strBuild.toString();
	}
	
	/**
	 * Replaces the registry reference only and does not reread any values, because loadConfFromReg
	 * is called from the constructor alone.
	 */
	public void setRegistry(Registry reg) {
		collectorRegistry =reg;
		
	}
	
	public long getSummarySlicePeriod() {
		return summarySlicePeriod;
	}
	
	public long getSummarydelayPeriod() {
		return summarydelayPeriod;
	}
	
	public int getDataProcessorSleepTime() {
		return dataProcessorSleepTime;
	}
	
	public int getNumberOfErrorFiles() {
		return numberOfErrorFiles;
	}
	
	public int getMaxNumberOfThreads() {
		return maxNumOfThreads;
	}	
	
	public boolean getEnableSummery() {
		return enableSummery;
	}	
	
	public boolean getdeleteDatFiles() {
		return deleteDatFiles;
	}

	public int getMaxNumOfFilesInLoadDir() {
		return maxNumOfFilesInLoadDir;
	}

	public long getAssocServerStartMaxWaitSec() {
		return assocServerStartMaxWaitSec;
	}

	public long getAssocServerSleepMsec() {
		return assocServerSleepMsec;
	}

	public void printCurrentConfig()
	{
		try 
		{
			// Opens the file in append mode, so each call adds another section after what is
			// already there, including the location and SLA sections that
			// InsightConfigurationManager writes just before.
			FileWriter fstream = new FileWriter(Constants.CURRENT_CONFIG_PATH, true);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write("------- Collector configuration --------\n");
			out.write("enable_summery="+Boolean.toString(enableSummery) + "\n");
			out.write("max_error_files="+Integer.toString(numberOfErrorFiles) + "\n");
			out.write("max_num_of_DP_threads="+Integer.toString(maxNumOfThreads) + "\n");
			out.write("dataprocessor_sleep_time="+Integer.toString(dataProcessorSleepTime) + "\n");
			out.write("max_num_of_files_in_load_dir="+Integer.toString(maxNumOfFilesInLoadDir) + "\n");
			out.write("summeary_slice_period="+Long.toString(summarySlicePeriod) + "\n");
			out.write("summeary_delay_period="+Long.toString(summarydelayPeriod) + "\n");
			out.write("delete_dat_files="+Boolean.toString(deleteDatFiles) + "\n");
			out.write("assoc_server_start_max_wait_sec="+Long.toString(assocServerStartMaxWaitSec) + "\n");
			out.write("assoc_server_sleep_msec="+Long.toString(assocServerSleepMsec) + "\n");

			out.close();
		} 
		catch (Exception e) 
		{
		    // A write failure is logged, and the same values are still sent to the log below.
		    logger.severe(e);
		}
		
		logger.config("enable_summery="+Boolean.toString(enableSummery));
		logger.config("max_error_files="+Integer.toString(numberOfErrorFiles));
		logger.config("max_num_of_DP_threads="+Integer.toString(maxNumOfThreads));
		logger.config("dataprocessor_sleep_time="+Integer.toString(dataProcessorSleepTime));
		logger.config("max_num_of_files_in_load_dir="+Integer.toString(maxNumOfFilesInLoadDir));
		logger.config("summeary_slice_period="+Long.toString(summarySlicePeriod));
		logger.config("summeary_delay_period="+Long.toString(summarydelayPeriod));	
		logger.config("delete_dat_files="+Boolean.toString(deleteDatFiles));
		logger.config("assoc_server_start_max_wait_sec="+Long.toString(assocServerStartMaxWaitSec));
		logger.config("assoc_server_sleep_msec="+Long.toString(assocServerSleepMsec));
	}

}

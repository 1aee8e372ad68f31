/*
 * Provides the Insight-specific configuration manager that the shared configuration framework
 * builds through its factory. init must run before most getters return anything: it creates the
 * collector settings, the location manager, the SLA manager and the load dictionary, makes the
 * backup directory, writes all of them to the current-config file, and only then marks the object
 * valid. Lookups that go through BasicConfigurationManager catch any exception, log it and return
 * null.
 */
package com.sydalia.insight.agents.collector.configuration;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.SpecificConfigurationManagerInterface;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.insight.agents.collector.configuration.dictionary.LoadDictionary;
import com.sydalia.insight.agents.collector.location.InsightLocationManager;
import com.sydalia.insight.agents.collector.sla.SlaManager;
import com.sydalia.insight.commonutils.InsightException;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class InsightConfigurationManager implements SpecificConfigurationManagerInterface {
	
	AppLogger  logger = null;
	private boolean bValid = false;

	InsightCollectorConfigurations  collectorConfig;

	LoadDictionary dictionary;
	static boolean bLoadCollectorInfo;
	InsightLocationManager locationManager;
	SlaManager slaManager;

	
	public InsightConfigurationManager() throws Exception
	{
	}
	
	/**
	 * Takes the framework's logger, but init later replaces it with this package's own logger.
	 */
	public InsightConfigurationManager(BasicConfigurationManager basicConfigurationManager)throws Exception{
		
		logger = basicConfigurationManager.getLogger();
		
	}
	
	public InsightCollectorConfigurations getCollectorConfig()
	{
		return collectorConfig;
	}
	
	public void setValid(boolean status) {
		bValid = status;		
	}

	public boolean isValid() {
		
		return bValid;
	}
	
	/**
	 * The order matters: setLogger runs first because every component created here receives the
	 * logger, and setValid(true) is reached only if no earlier step throws.
	 */
	public void init() throws Exception
	{		
		setLogger();		
		collectorConfig = new InsightCollectorConfigurations(logger);
		
		locationManager = new InsightLocationManager(logger);
		slaManager = new SlaManager(logger);
		
		dictionary = new LoadDictionary(logger, Constants.LOAD_INFO_FILE_PATH);
	
		// creates the back up path for the configuration files
		E2EUtils.createDirIfNotExist(Constants.RegistryAndDBConfigurations.INSIGHT_BACKUP_PATH);
		printConfigurations();
		
		setValid(true);
	}

	/**
	 * Needs init to have created the location and SLA managers. Their sections are appended first,
	 * and printCurrentConfig then adds the collector section to the same file.
	 */
	public void printConfigurations()
	{
		try 
		{
			FileWriter fstream = new FileWriter(Constants.CURRENT_CONFIG_PATH, true);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write("------- location configuration --------\n");
			out.write(locationManager.getLocationListAsString() + "\n");
			out.write("------- Sla configuration --------\n");
			out.write(slaManager.getSlaListAsString() + "\n");
			out.close();
		} 
		catch (Exception e) 
		{
		    logger.severe(e);
		}
		collectorConfig.printCurrentConfig();
	}

	/**
	 * Casts the framework's shared instance manager to the Insight type; a lookup failure is
	 * logged and returns null.
	 */
	public InsightInstancesManager instances()
	{
		try {
			return (InsightInstancesManager) BasicConfigurationManager.getConfManagerInstance().instances();
		} catch (Exception e) {
			logger.severe(e);
			return null;
		}		
	}

	public LoadDictionary getDictionary() {
		// Builds the dictionary on first use when init has not done so. If loading throws
		// InsightException, the error is logged and null is returned.
		if (dictionary == null)
		{
			try 
			{
				dictionary = new LoadDictionary(logger, Constants.LOAD_INFO_FILE_PATH);
			} 
			catch (InsightException e) 
			{
				logger.severe(e);
			}
		}
		return dictionary;
	}
	
	public String getLocalServerName()
	{
		try
		{
			return BasicConfigurationManager.getLocalServerName();
		}
		catch (Exception e) 
		{
			logger.severe(e);
			return null;
		}
	}
	
	public String getLocalI3Root()
	{
		try
		{
			return BasicConfigurationManager.getConfManagerInstance().getLocalI3Root();
		}
		catch (Exception e) 
		{
			logger.severe(e);
			return null;
		}
	}

	public void setLogger()
	{
		logger = new AppLogger("insight.agents.collector.configuration");
	}

	@Override
	public AppLogger getLogger()
	{
		return logger;
	}
	
	/**
	 * Sets a class-wide flag that all instances share, synchronized on the class.
	 */
	public static synchronized void setLoadCollectorInfo()
	{
		bLoadCollectorInfo = true;
	}
	
	public BasicConfigurationManager getBasicConfManager() {
		try {
			return   (BasicConfigurationManager.getConfManagerInstance());
		} catch (Exception e) {
			logger.severe(e);
			return null;
		}
		
	}
	
	public InsightLocationManager getLocationManager()
	{
		return locationManager;
	}
	
	public SlaManager getSlaManager()
	{
		return slaManager;
	}
}

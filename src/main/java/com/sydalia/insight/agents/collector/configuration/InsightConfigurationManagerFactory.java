/*
 * Creates the Insight configuration manager for the configuration framework, either with no
 * arguments or from the framework's manager, whose logger the new object takes. Neither path calls
 * init.
 */
package com.sydalia.insight.agents.collector.configuration;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.ConfigurationManagerFactoryInterface;
import com.sydalia.end2end.ConfigurationManager.SpecificConfigurationManagerInterface;

public class InsightConfigurationManagerFactory implements ConfigurationManagerFactoryInterface {

	public SpecificConfigurationManagerInterface getNewInstance() throws Exception {
		
		return new InsightConfigurationManager();
	}

	@Override
	public SpecificConfigurationManagerInterface getNewInstance(
			BasicConfigurationManager basicConfigurationManager) throws Exception {
		return new InsightConfigurationManager(basicConfigurationManager);
	}

}

/*
 * Builds the specific configuration manager that init attaches to the given parent.
 */
package com.sydalia.end2end.ConfigurationManager;

public interface ConfigurationManagerFactoryInterface 
{
	SpecificConfigurationManagerInterface getNewInstance(BasicConfigurationManager parentConfManager) throws Exception;
}

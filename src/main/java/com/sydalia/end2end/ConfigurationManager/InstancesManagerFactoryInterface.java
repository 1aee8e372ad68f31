/*
 * Builds the instances manager that BasicConfigurationManager.init then configures and loads.
 */
package com.sydalia.end2end.ConfigurationManager;

public interface InstancesManagerFactoryInterface 
{
	AbstractInstancesManager<? extends AbstractInstanceInfo> getNewInstance(BasicConfigurationManager parentConfManager) throws Exception;
}

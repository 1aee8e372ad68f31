/*
 * Factory for web instance managers; each call to getNewInstance builds a new WebInstancesManager
 * bound to the given configuration manager.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.AbstractInstancesManager;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.InstancesManagerFactoryInterface;

public class WebInstancesManagerFactory implements InstancesManagerFactoryInterface
{
	public AbstractInstancesManager<? extends AbstractInstanceInfo> getNewInstance (BasicConfigurationManager bcm)
	throws Exception
	{
		return new WebInstancesManager (bcm);
	}
}

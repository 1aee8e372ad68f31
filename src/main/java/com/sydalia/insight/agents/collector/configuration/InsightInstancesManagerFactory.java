/*
 * Builds an InsightInstancesManager for a given BasicConfigurationManager and returns it through
 * the InstancesManagerFactoryInterface contract.
 */
package com.sydalia.insight.agents.collector.configuration;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.AbstractInstancesManager;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.InstancesManagerFactoryInterface;

public class InsightInstancesManagerFactory implements InstancesManagerFactoryInterface
{

    public InsightInstancesManagerFactory()
    {
    }

    public AbstractInstancesManager<? extends AbstractInstanceInfo> getNewInstance(
            BasicConfigurationManager bcm) throws Exception {
        // Each call constructs a new manager, and any exception from the constructor propagates to
        // the caller.
        InsightInstancesManager insightInstancesManager = new InsightInstancesManager(bcm);

        return insightInstancesManager;
    }


}

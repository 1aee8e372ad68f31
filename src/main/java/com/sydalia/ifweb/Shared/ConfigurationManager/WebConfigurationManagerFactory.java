/*
 * Lets the basic configuration manager obtain a WebConfigurationManager through its
 * package-private createNewInstance.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.ConfigurationManagerFactoryInterface;
import com.sydalia.end2end.ConfigurationManager.SpecificConfigurationManagerInterface;

public class WebConfigurationManagerFactory implements ConfigurationManagerFactoryInterface {
    @Override
    public SpecificConfigurationManagerInterface getNewInstance(BasicConfigurationManager basicConfigurationManager) throws Exception {
        // Each call builds a new manager whose init() has not run yet.
        return WebConfigurationManager.createNewInstance(basicConfigurationManager);
    }
    
}

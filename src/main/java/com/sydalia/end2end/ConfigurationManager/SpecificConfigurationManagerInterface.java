/*
 * Contract for a configuration manager that initializes itself, carries a validity flag and
 * supplies its logger.
 */
package com.sydalia.end2end.ConfigurationManager;

import com.sydalia.end2end.shared.AppLogger;

public interface SpecificConfigurationManagerInterface {
    boolean isValid();

    void setValid(boolean valid);

    public void init() throws Exception;

    public AppLogger getLogger() throws Exception;
}

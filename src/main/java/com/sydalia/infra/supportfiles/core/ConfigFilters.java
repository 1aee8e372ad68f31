package com.sydalia.infra.supportfiles.core;

/**
 * filters behavior of support file config
 */
public class ConfigFilters extends Config {
    /**
     * constructor
     *
     * @param server             server to check for
     * @param configurationMode configuration mode how to add the data
     * @param realMode           only for the log what was caller to collect support
     */
    public ConfigFilters(Server server, Mode configurationMode, Mode realMode) {
        super(configurationMode, realMode, server);
    }

    protected String getConfigurationPath() {
        // Must stay "logs" because Config.loadFromRegistry matches this exact string to pick the
        // logs parser.
        return "filters";
    }

    /**
     * False sends loading to the "filters" branch instead of the product parser.
     */
    protected boolean configTypeProduct() {
        return false;
    }
}

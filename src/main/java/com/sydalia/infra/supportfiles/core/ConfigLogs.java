package com.sydalia.infra.supportfiles.core;

/**
 * logs behavior of support file config
 */
public class ConfigLogs extends Config {
    /**
     * constructor
     *
     * @param server             server to check for
     * @param configurationMode configuration mode how to add the data
     * @param realMode           only for the log what was caller to collect support
     */
    public ConfigLogs(Server server, Mode configurationMode, Mode realMode) {
        super(configurationMode, realMode, server);
    }

    protected String getConfigurationPath() {
        // Must stay "filters"-distinct; Config matches "logs" exactly to pick the logs parser.
        return "logs";
    }

    /**
     * False routes loading to the "logs" branch.
     */
    protected boolean configTypeProduct() {
        return false;
    }
}

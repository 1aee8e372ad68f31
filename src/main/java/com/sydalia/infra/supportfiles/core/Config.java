package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.supportfiles.SupportConsts;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import org.jdom.Element;

/**
 * behavior of how the support package should be created
 */
public abstract class Config {
    protected Mode m_configurationMode;
    protected Mode m_realMode;

    protected SupportType m_supportType;

    protected Server m_server;

    protected String m_instanceName = null;

    private Data m_data = null;

    /**
     * constructor
     *
     * @param configurationMode configuration mode how to add the data
     * @param realMode           only for the log what was caller to collect support
     * @param server             server to check for
     */
    public Config(Mode configurationMode, Mode realMode, Server server) {
        // realMode is only passed on for logging which mode asked for the collection;
        // configurationMode selects what is read.
        m_configurationMode = configurationMode;
        m_realMode = realMode;
        m_server = server;
    }

    /**
     * Returns null when the registry has no tree at the configuration path, so callers must handle
     * a missing Data.
     */
    public Data getRequiredData() throws PssInternalException {
        loadFromRegistry();

        return m_data;
    }

    /**
     * get the registry folder path for support behavior
     *
     * @return registry folder name
     */
    protected abstract String getConfigurationPath();

    /**
     * need to load the data from a config of a product
     *
     * @return true mean that need information from a product
     */
    protected abstract boolean configTypeProduct();

    private void loadFromRegistry() throws PssInternalException {
        // Path is the support root plus the subclass path, e.g. ".../support/" + "logs" for
        // ConfigLogs.
        String path = SupportConsts.SUPPORT_REGISTRY + getConfigurationPath();
        Element result = QuickRegistry.getTree(path, false);

        // A missing tree means nothing is configured, which is not an error.
        if (result == null)
            return; //user didn't add scripts/files to fetch

        m_data = new Data();
        // Product-type configs are checked first; otherwise the path must be exactly "logs" or
        // "filters", and any other path throws.
        if (configTypeProduct())
            m_data.initFromConfigProduct(result, m_configurationMode, m_realMode, m_server, m_instanceName);
        else if ("logs".equals(getConfigurationPath()))
            m_data.initFromConfigLogs(result, m_configurationMode, m_server);
        else if ("filters".equals(getConfigurationPath()))
            m_data.initFromConfigFilters(result, m_configurationMode, m_server);
        else
            throw new InfraException(null, "invalid support configuration type (" + getConfigurationPath() + ")");
    }
}

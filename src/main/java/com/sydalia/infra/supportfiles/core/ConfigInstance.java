package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;

/**
 * behavior of support file config for instance
 */
public class ConfigInstance extends Config {
    private ProductCode m_productCode;
    private TechnologyCode m_techCode;

    /**
     * constructor
     *
     * @param server             server to check for
     * @param productCode        product for the check
     * @param techCode           tech code of the product
     * @param name               name of the instance from the product
     * @param configurationMode configuration mode how to add the data
     * @param realMode           only for the log what was caller to collect support
     * @param supportType        which type of support package should be collect
     */
    public ConfigInstance(Server server, ProductCode productCode, TechnologyCode techCode, String name,
                          Mode configurationMode, Mode realMode, SupportType supportType) {
        super(configurationMode, realMode, server);

        // Set before loading so Config passes it on to Data for the %instance% replacement.
        m_instanceName = name;

        m_productCode = productCode;
        m_techCode = techCode;

        m_supportType = supportType;
    }

    @Override
    protected String getConfigurationPath() {
        // The folder is keyed by technology code, not instance name, so all instances of one
        // technology share the configuration.
        return m_supportType.getCustomFolderPrefix() + "/" + m_productCode + "/instances/" + m_techCode;
    }

    @Override
    protected boolean configTypeProduct() {
        return true;
    }
}

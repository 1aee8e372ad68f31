package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.setup.core.types.ProductCode;

/**
 * behavior of support file config for product
 */
public class ConfigProduct extends Config {
    private ProductCode m_productCode;

    /**
     * constructor
     *
     * @param server             server to check for
     * @param productCode        product for the check
     * @param configurationMode configuration mode how to add the data
     * @param realMode           only for the log what was caller to collect support
     * @param supportType        which type of support package should be collect
     */
    public ConfigProduct(Server server, ProductCode productCode, Mode configurationMode, Mode realMode,
                         SupportType supportType) {
        super(configurationMode, realMode, server);
        m_productCode = productCode;
        m_supportType = supportType;
    }

    @Override
    protected String getConfigurationPath() {
        // E.g. prefix "custom" and product P give "custom/P".
        return m_supportType.getCustomFolderPrefix() + "/" + m_productCode;
    }

    @Override
    protected boolean configTypeProduct() {
        return true;
    }
}

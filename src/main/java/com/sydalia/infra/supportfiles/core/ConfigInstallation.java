package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;

/**
 * behavior of support file config for the installation
 */
public class ConfigInstallation extends Config {
    private ProductCode m_productCode;
    private InstallationCode m_installationCode;

    /**
     * constructor
     *
     * @param server             server to check for
     * @param productCode        product for the check
     * @param installationCode   installation of the product
     * @param configurationMode configuration mode how to add the data
     * @param realMode           only for the log what was caller to collect support
     * @param supportType        which type of support package should be collect
     */
    public ConfigInstallation(Server server, ProductCode productCode, InstallationCode installationCode,
                              Mode configurationMode, Mode realMode, SupportType supportType) {
        super(configurationMode, realMode, server);
        m_productCode = productCode;
        m_installationCode = installationCode;
        m_supportType = supportType;
    }

    @Override
    protected String getConfigurationPath() {
        return m_supportType.getCustomFolderPrefix() + "/" + m_productCode + "/installations/" + m_installationCode;
    }

    @Override
    protected boolean configTypeProduct() {
        return true;
    }
}

/*
 * Describes the SAP product to the setup framework: its product code, one technology, and two
 * installable component types, focal and collector. The code and type objects are static constants
 * shared by all callers, while each getSetupHandler call builds a new ProductSetupHandlerSap.
 * isAgentPerInstance reads a registry flag on first use and caches it for the class.
 */
package com.sydalia.sap.setup.components;

import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.sap.setup.components.types.ComponentInstallationTypeSapCollector;
import com.sydalia.sap.setup.components.types.ComponentInstallationTypeSapFocal;
import com.sydalia.sap.setup.components.types.InstallationCodeSapCollector;
import com.sydalia.sap.setup.components.types.ProductCodeSap;
import com.sydalia.sap.setup.components.types.TechnologyCodeSap;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

public class RegisteredProductSap extends RegisteredProduct
{
    // ------------------------------------------------
    // Members.
    // ------------------------------------------------

    public static final ProductCodeSap PRODUCT_CODE = new ProductCodeSap();
    
    public static final TechnologyCodeSap TECHNOLOGY_SAP = new TechnologyCodeSap();

    public static final InstallationCodeSapCollector INSTALLATION_COLLECTOR = new InstallationCodeSapCollector();

    // Focal.
    public static final ComponentInstallationTypeSapFocal TYPE_FOCAL = 
    	new ComponentInstallationTypeSapFocal();

    // Collector.
    public static final ComponentInstallationTypeSapCollector TYPE_COLLECTOR = 
    	new ComponentInstallationTypeSapCollector();

    /**
     * Null until the first isAgentPerInstance call; afterwards it holds the cached registry value
     * for as long as the class stays loaded.
     */
    private static Boolean m_perInstance = null;

    // ------------------------------------------------
    // Overridden operations.
    // ------------------------------------------------

    /*
     * Retrieves the identifier of this product
     * @return the product identifier
     */
    @Override
    public ProductCode getProductCode()
    {
        return PRODUCT_CODE;
    }

    @Override
    public ComponentInstallationTypes getComponentsInstallationsTypes()
            throws PssInternalException
    {
        // A new collection on each call, with focal added before collector.
        ComponentInstallationTypes types = new ComponentInstallationTypes();

        // Focal.
        types.addType(TYPE_FOCAL);

        // Collector.
        types.addType(TYPE_COLLECTOR);

        return types;
    }

    /*
     * Retrieves the configuration handler
     * @return the configuration handler
     */
    @Override
    public ProductSetupHandler getSetupHandler()
    {
        // Not cached, so callers never share a handler instance.
        return new ProductSetupHandlerSap();
    }

    @Override
    public TechnologiesCodes getTechnologies()
            throws PssInternalException
    {
        // Holds only the SAP technology.
        TechnologiesCodes codes = new TechnologiesCodes();
        
        codes.add(TECHNOLOGY_SAP);

        return codes;
    }

    /**
     * Reads the sap-per-agent registry setting, with false as the default, only while the cache is
     * empty. After that it returns the stored value, so later registry changes are not seen while
     * the class stays loaded.
     */
    public static boolean isAgentPerInstance()
            throws PssInternalException
    {
        if(m_perInstance == null)
        {
            m_perInstance = QuickRegistry.getValueBooleanWithDefault(
                    "/registry/products/infrastructure/agents/settings/sap-per-agent",
                    false);
        }

        return m_perInstance.booleanValue();
    }
}

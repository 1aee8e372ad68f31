/*
 * Registers the TPM product, exposing its product code, its single focal installation type and a
 * fresh ProductSetupHandlerTpm per call. It declares no technologies.
 */
package com.sydalia.tpm.setup.components;

import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.types.ComponentInstallationTypeTpmFocal;
import com.sydalia.tpm.setup.components.types.ProductCodeTpm;

public class RegisteredProductTpm extends RegisteredProduct
{
    /**
     * Shared static instances that the handler and entries refer to directly, such as
     * ProductSetupHandlerTpm and EntryTpmSupportMatrix.
     */
    public static final ProductCodeTpm PRODUCT_CODE = new ProductCodeTpm();
    public static final ComponentInstallationTypeTpmFocal TYPE_FOCAL = new ComponentInstallationTypeTpmFocal();

    public RegisteredProductTpm()
    {
    }

    @Override
    public ProductCode getProductCode()
    {
        return PRODUCT_CODE;
    }

    @Override
    public ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException
    {
        ComponentInstallationTypes componentInstallationTypes = new ComponentInstallationTypes();
        // Only the focal type is listed, although the handler's getFilesHandler also matches the
        // BA type.
        componentInstallationTypes.addType(TYPE_FOCAL);

        return componentInstallationTypes;
    }

    @Override
    public ProductSetupHandler getSetupHandler()
    {
        // A new handler is created on each call; the handler keeps no state, so instances are
        // interchangeable.
        return new ProductSetupHandlerTpm();
    }


    @Override
    public TechnologiesCodes getTechnologies() throws PssInternalException
    {
        // Returns null rather than an empty TechnologiesCodes.
        return null;
    }

}

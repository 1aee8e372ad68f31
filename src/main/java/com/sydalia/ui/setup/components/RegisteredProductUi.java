/*
 * Registers the Ui product with the setup framework by supplying its product code and a
 * ProductSetupHandlerUi. Component installation types and technologies are returned as null.
 */
package com.sydalia.ui.setup.components;

import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.ui.setup.components.types.ProductCodeUi;

public class RegisteredProductUi extends RegisteredProduct {

    /**
     * Shared static instance that PackagesSpecifierUiForI3fp uses when naming every Ui archive.
     */
    public static final ProductCodeUi PRODUCT_CODE =new ProductCodeUi();

    @Override
    public ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException {
        return null;
    }

    @Override
    public ProductCode getProductCode() {
        // Returns a fresh ProductCodeUi rather than PRODUCT_CODE, so each call gives a separate
        // object.
        return new ProductCodeUi();
    }

    @Override
    public TechnologiesCodes getTechnologies() throws PssInternalException {
        return null;
    }

    @Override
    public ProductSetupHandler getSetupHandler() {
        // A new handler is created on each call; the handler keeps no state between calls.
        return new ProductSetupHandlerUi();
    }
}

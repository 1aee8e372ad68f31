/*
 * Registers Foresight with the setup framework: its product code, a single component type, and a
 * new ProductSetupHandlerForesight on each getSetupHandler call.
 */
package com.sydalia.foresight.setup.components;

import com.sydalia.foresight.setup.components.types.ComponentInstallationTypeForesightFocal;
import com.sydalia.foresight.setup.components.types.ProductCodeForesight;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.exception.PssInternalException;

public class RegisteredProductForesight extends RegisteredProduct {

    public static final ProductCode PRODUCT_CODE = new ProductCodeForesight();
    /**
     * A shared instance that UserDefinedReport also uses to check whether Foresight is installed
     * on a proxy and to locate that installation.
     */
    public static final ComponentInstallationTypeForesightFocal TYPE_FOCAL = new ComponentInstallationTypeForesightFocal();

    @Override
    public ProductCode getProductCode() {
        return PRODUCT_CODE;
    }

    @Override
    public ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException {
        ComponentInstallationTypes types = new ComponentInstallationTypes();
        // TYPE_FOCAL is the only component type listed.
        types.addType(TYPE_FOCAL);
        return types;
    }

    @Override
    public ProductSetupHandler getSetupHandler() {
        return new ProductSetupHandlerForesight();
    }

    @Override
    public TechnologiesCodes getTechnologies() throws PssInternalException {
        // No technology codes are declared; callers receive null rather than an empty set.
        return null;
    }
}

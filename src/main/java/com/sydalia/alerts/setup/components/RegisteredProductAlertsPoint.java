/*
 * Registers the alerts point product with the setup framework. It exposes fixed product,
 * installation and component-type codes as shared static constants. The alerts entries read these
 * constants directly to find and check point installations. On request, it gives the framework a
 * component-type set and a new setup handler.
 */
package com.sydalia.alerts.setup.components;

import com.sydalia.alerts.setup.components.types.ComponentInstallationTypeAlertsPoint;
import com.sydalia.alerts.setup.components.types.InstallationCodeAlertsPoint;
import com.sydalia.alerts.setup.components.types.ProductCodeAlertsPoint;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.exception.PssInternalException;

public class RegisteredProductAlertsPoint extends RegisteredProduct {
	/**
	 * These three codes are created once when the class loads and are never reassigned, so every
	 * entry that references them sees the same instances.
	 */
	public static final ProductCodeAlertsPoint PRODUCT_CODE = new ProductCodeAlertsPoint();
	public static final InstallationCodeAlertsPoint INSTALLATION_POINT = new InstallationCodeAlertsPoint();
	public static final ComponentInstallationTypeAlertsPoint TYPE_POINT = new ComponentInstallationTypeAlertsPoint();

	@Override
	public ProductCode getProductCode() {
		return PRODUCT_CODE;
	}

	@Override
	public ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException {
		// A new set holding only TYPE_POINT is built on each call, so callers that change the
		// returned set do not affect later calls.
		ComponentInstallationTypes result = new ComponentInstallationTypes();
		result.addType(TYPE_POINT);
		return result;
	}

	@Override
	public TechnologiesCodes getTechnologies() {
		return null;
	}

	@Override
	public ProductSetupHandler getSetupHandler() {
		// A new handler instance is returned on each call rather than a cached one.
		return new ProductSetupHandlerAlertsPoint();
	}

}

/*
 * Registers the auto-discovery product with the setup framework by giving its product code and
 * setup handler. Component installation types and technologies are both null.
 */
package com.sydalia.autodiscovery.setup.components;

import com.sydalia.autodiscovery.setup.components.types.ProductCodeAutoDiscovery;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.exception.PssInternalException;

public class RegisteredProductAutoDiscovery extends RegisteredProduct {
	
	public static final ProductCodeAutoDiscovery PRODUCT_CODE = new ProductCodeAutoDiscovery();

	@Override
	public ProductCode getProductCode() {
		// Each call builds a new code object; it does not return the PRODUCT_CODE constant.
		return new ProductCodeAutoDiscovery();
	}

	@Override
	public ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException
	{
		return null;
	}
		
	@Override
	public TechnologiesCodes getTechnologies()
	{
		return null;
	}

	@Override
	public ProductSetupHandler getSetupHandler() {
		// Each call returns a new handler, and every lookup method on that handler returns null.
		return new ProductSetupHandlerAutoDiscovery();
	}

}

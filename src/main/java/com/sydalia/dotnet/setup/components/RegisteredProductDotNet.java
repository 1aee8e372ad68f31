/*
 * Registers this product with the setup framework. It exposes one product code, one technology
 * code and two component installation types, collector and remote collector, and hands out the
 * handler that does the product-specific setup work. The codes and types are static singletons
 * shared with other classes. For example, EntryDotNetGetServers and
 * EntryDotNetAppTierSupportMatrix both use TYPE_COLLECTOR, so all of them refer to the same
 * instance.
 */
package com.sydalia.dotnet.setup.components;

import com.sydalia.dotnet.setup.components.types.ComponentInstallationTypeDotNetCollector;
import com.sydalia.dotnet.setup.components.types.ComponentInstallationTypeDotNetRemoteCollector;
import com.sydalia.dotnet.setup.components.types.InstallationCodeDotNetCollector;
import com.sydalia.dotnet.setup.components.types.InstallationCodeDotNetRemoteCollector;
import com.sydalia.dotnet.setup.components.types.ProductCodeDotNet;
import com.sydalia.dotnet.setup.components.types.TechnologyCodeDotNet;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.exception.PssInternalException;

public class RegisteredProductDotNet extends RegisteredProduct
{
	public static final ProductCodeDotNet PRODUCT_CODE = new ProductCodeDotNet();

	public static final TechnologyCodeDotNet TECHNOLOGY_DOTNET = new TechnologyCodeDotNet();
	public static final InstallationCodeDotNetCollector INSTALLATION_COLLECTOR = new InstallationCodeDotNetCollector();
	public static final InstallationCodeDotNetRemoteCollector INSTALLATION_REMOTE = new InstallationCodeDotNetRemoteCollector();
    /**
     * These two types are what getComponentsInstallationsTypes reports, and TYPE_COLLECTOR is also
     * the type the app-tier entries use.
     */
    public static final ComponentInstallationTypeDotNetCollector TYPE_COLLECTOR = new ComponentInstallationTypeDotNetCollector();
    public static final ComponentInstallationTypeDotNetRemoteCollector TYPE_REMOTE = new ComponentInstallationTypeDotNetRemoteCollector();
	
	@Override
	public ProductCode getProductCode()
	{
		return PRODUCT_CODE;
	}
	
	@Override
	public ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException
	{
		// Builds a new list on each call, with the collector type added before the remote type.
		ComponentInstallationTypes componentInstallationTypes = new ComponentInstallationTypes();
		componentInstallationTypes.addType(TYPE_COLLECTOR);
		componentInstallationTypes.addType(TYPE_REMOTE);
		
		return componentInstallationTypes;
	}

	@Override
	public ProductSetupHandler getSetupHandler()
	{
		// Returns a new handler on each call rather than a cached one; the handler has no fields,
		// so any instance serves as well as another.
		return new ProductSetupHandlerDotNet();
	}

	@Override
	public TechnologiesCodes getTechnologies() throws PssInternalException
	{
		// Reports exactly one technology for this product.
		TechnologiesCodes technologiesCodes = new TechnologiesCodes();
		technologiesCodes.add(TECHNOLOGY_DOTNET);
		
		return technologiesCodes;
	}
	

}

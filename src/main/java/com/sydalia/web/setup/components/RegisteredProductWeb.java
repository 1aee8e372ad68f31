/*
 * Registers the web product with the setup framework. It holds shared singleton instances of its
 * product code, technology code, installation codes and component installation types. These are
 * exposed as public constants so other classes can compare types against them, as the web setup
 * handler does with equals. The framework asks this class for the product code, the five component
 * types, one technology and a new setup handler.
 */
package com.sydalia.web.setup.components;

import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.types.ComponentInstallationTypeWebDynamicInstrumentation;
import com.sydalia.web.setup.components.types.ComponentInstallationTypeWebFilter;
import com.sydalia.web.setup.components.types.ComponentInstallationTypeWebFocal;
import com.sydalia.web.setup.components.types.ComponentInstallationTypeWebNewCollector;
import com.sydalia.web.setup.components.types.ComponentInstallationTypeWebRemoteCollector;
import com.sydalia.web.setup.components.types.InstallationCodeWebDynamicInstrumentation;
import com.sydalia.web.setup.components.types.InstallationCodeWebFilters;
import com.sydalia.web.setup.components.types.InstallationCodeWebNewCollector;
import com.sydalia.web.setup.components.types.InstallationCodeWebRemoteCollector;
import com.sydalia.web.setup.components.types.ProductCodeWeb;
import com.sydalia.web.setup.components.types.TechnologyCodeWeb;

public class RegisteredProductWeb extends RegisteredProduct {
	/**
	 * Created once when the class loads and shared by every caller. Code that tests identity or
	 * equality against these constants depends on that single instance.
	 */
	public static final ProductCodeWeb PRODUCT_CODE = new ProductCodeWeb();
	public static final TechnologyCodeWeb TECHNOLOGY_WEB = new TechnologyCodeWeb();

	/**
	 * Installation codes for dynamic instrumentation, filters, the new collector and the remote
	 * collector. None of them is referenced inside this class.
	 */
	public static final InstallationCodeWebDynamicInstrumentation INSTALLATION_DYNAMIC_INSTRUMENTATION = new InstallationCodeWebDynamicInstrumentation();
	public static final InstallationCodeWebFilters INSTALLATION_FILTERS = new InstallationCodeWebFilters();
	public static final InstallationCodeWebNewCollector INSTALLATION_NEW_COLLECTOR = new InstallationCodeWebNewCollector();
	public static final InstallationCodeWebRemoteCollector INSTALLATION_REMOTE = new InstallationCodeWebRemoteCollector();

	/**
	 * The five component installation types reported by getComponentsInstallationsTypes. Each is a
	 * single shared instance, so equality checks elsewhere can compare against it.
	 */
	public static final ComponentInstallationTypeWebFocal TYPE_FOCAL = new ComponentInstallationTypeWebFocal();
	public static final ComponentInstallationTypeWebDynamicInstrumentation TYPE_DYNAMIC_INSTRUMENTATION = new ComponentInstallationTypeWebDynamicInstrumentation();
	public static final ComponentInstallationTypeWebFilter TYPE_FILTERS = new ComponentInstallationTypeWebFilter();
	public static final ComponentInstallationTypeWebNewCollector TYPE_NEW_COLLECTOR = new ComponentInstallationTypeWebNewCollector();
	public static final ComponentInstallationTypeWebRemoteCollector TYPE_REMOTE = new ComponentInstallationTypeWebRemoteCollector();

	@Override
	public ProductCode getProductCode() {
		return PRODUCT_CODE;
	}

	/**
	 * Returns a new container on each call holding the five shared type constants in a fixed
	 * order: focal, dynamic instrumentation, new collector, filters, remote. The order differs
	 * from the declaration order above.
	 */
	@Override
	public ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException {
		ComponentInstallationTypes componentInstallationTypes = new ComponentInstallationTypes();
		componentInstallationTypes.addType(TYPE_FOCAL);
		componentInstallationTypes.addType(TYPE_DYNAMIC_INSTRUMENTATION);
		componentInstallationTypes.addType(TYPE_NEW_COLLECTOR);
		componentInstallationTypes.addType(TYPE_FILTERS);
		componentInstallationTypes.addType(TYPE_REMOTE);
		return componentInstallationTypes;
	}

	/**
	 * Returns a new handler object on every call, so no handler state is shared between callers.
	 */
	@Override
	public ProductSetupHandler getSetupHandler() {
		return new ProductSetupHandlerWeb();
	}

	/**
	 * The web product reports exactly one technology, the shared TECHNOLOGY_WEB constant, in a
	 * freshly built collection.
	 */
	@Override
	public TechnologiesCodes getTechnologies() throws PssInternalException {
		TechnologiesCodes technologies = new TechnologiesCodes();
		technologies.add(TECHNOLOGY_WEB);
		return technologies;
	}
}

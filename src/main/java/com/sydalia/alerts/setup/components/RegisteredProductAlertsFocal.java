/*
 * Registers the alerts focal product. It exposes a product code, an SNMP installation code and two
 * component types as shared static instances, lists the focal and SNMP types as its installable
 * components, reports no technologies, and supplies ProductSetupHandlerAlertsFocal for setup. Both
 * alerts setup handlers compare against these static instances, for example through
 * TYPE_FOCAL.isInstalled.
 */
package com.sydalia.alerts.setup.components;

import com.sydalia.alerts.setup.components.types.ComponentInstallationTypeAlertsFocal;
import com.sydalia.alerts.setup.components.types.ComponentInstallationTypeAlertsSnmp;
import com.sydalia.alerts.setup.components.types.InstallationCodeAlertsSnmp;
import com.sydalia.alerts.setup.components.types.ProductCodeAlertsFocal;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.exception.PssInternalException;

public class RegisteredProductAlertsFocal extends RegisteredProduct {

	public RegisteredProductAlertsFocal()
	{
		
	}
	
	public static final ProductCode PRODUCT_CODE = new ProductCodeAlertsFocal();
	public static final InstallationCodeAlertsSnmp INSTALLATION_SNMP = new InstallationCodeAlertsSnmp();
	
	/**
	 * Shared by both alerts setup handlers, which test whether the focal is installed through this
	 * instance.
	 */
	public static final ComponentInstallationTypeAlertsFocal TYPE_FOCAL = new ComponentInstallationTypeAlertsFocal();
	public static final ComponentInstallationTypeAlertsSnmp TYPE_SNMP = new ComponentInstallationTypeAlertsSnmp();
	
	@Override
	public ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException {
		// A new collection is built on each call, holding the same two static types.
		ComponentInstallationTypes types = new ComponentInstallationTypes();
		types.addType(TYPE_FOCAL);
		types.addType(TYPE_SNMP);
		return types;
	}

	@Override
	public ProductCode getProductCode() {
		return PRODUCT_CODE;
	}

	@Override
	public TechnologiesCodes getTechnologies() {
		// only the focal framework, no technologies
		return null;
	}

	@Override
	public ProductSetupHandler getSetupHandler() {
		// Returns a new handler on each call; the handler has no fields.
		return new ProductSetupHandlerAlertsFocal();
	}
}

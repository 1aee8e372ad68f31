/*
 * Registers the J2EE product with the setup framework. It reports its product code, the single
 * J2EE technology and three component installation types: collector, remote collector and focal.
 * It also hands out a new ProductSetupHandlerJ2ee on each request. Code and type constants are
 * exposed as static fields for entries to share. filterInstances trims a database instance list
 * down to only remote or only non-remote instances.
 */
package com.sydalia.j2ee.setup.components;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.infra.thin.core.server.ThinInstance;
import com.sydalia.j2ee.setup.components.types.ComponentInstallationTypeJ2eeCollector;
import com.sydalia.j2ee.setup.components.types.ComponentInstallationTypeJ2eeFocal;
import com.sydalia.j2ee.setup.components.types.ComponentInstallationTypeJ2eeRemoteCollector;
import com.sydalia.j2ee.setup.components.types.InstallationCodeJ2eeCollector;
import com.sydalia.j2ee.setup.components.types.InstallationCodeJ2eeRemoteCollector;
import com.sydalia.j2ee.setup.components.types.ProductCodeJ2ee;
import com.sydalia.j2ee.setup.components.types.TechnologyCodeJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Iterator;

public class RegisteredProductJ2ee extends RegisteredProduct
{
	public static final ProductCodeJ2ee PRODUCT_CODE = new ProductCodeJ2ee();

	public static final TechnologyCodeJ2ee TECHNOLOGY_J2EE = new TechnologyCodeJ2ee();
	
	public static final InstallationCodeJ2eeCollector INSTALLATION_COLLECTOR = new InstallationCodeJ2eeCollector();
	public static final InstallationCodeJ2eeRemoteCollector INSTALLATION_REMOTE = new InstallationCodeJ2eeRemoteCollector();
	public static final ComponentInstallationTypeJ2eeCollector TYPE_COLLECTOR = new ComponentInstallationTypeJ2eeCollector();
	public static final ComponentInstallationTypeJ2eeRemoteCollector TYPE_REMOTE_COLLECTOR = new ComponentInstallationTypeJ2eeRemoteCollector();

	@Override
	public ProductCode getProductCode()
	{
		return PRODUCT_CODE;
	}

	@Override
	public ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException
	{
		// A new collection is built on each call. The two collector types reuse the static
		// instances, while the focal type is created anew every time.
		ComponentInstallationTypes types = new ComponentInstallationTypes();
		
		types.addType(TYPE_COLLECTOR);
		types.addType(TYPE_REMOTE_COLLECTOR);
		
		types.addType(new ComponentInstallationTypeJ2eeFocal());

		return types;
	}

	@Override
	public ProductSetupHandler getSetupHandler()
	{
		return new ProductSetupHandlerJ2ee();
	}

	@Override
	public TechnologiesCodes getTechnologies() throws PssInternalException
	{
		TechnologiesCodes codes = new TechnologiesCodes();
		codes.add(TECHNOLOGY_J2EE);
		
		return codes;
	}
	
	/**
	 * Changes and returns the same DbInstances object passed in, removing through the iterator so
	 * the list can be altered while it is walked. Example: with isRemote true, an instance for
	 * which ThinInstance.isRemote returns false is removed and a remote one is kept.
	 */
	public static DbInstances filterInstances(DbInstances instances, boolean isRemote) throws PssInternalException
	{
		Iterator<DbInstance> iterator = instances.iterator();
		
		while (iterator.hasNext())
		{
			DbInstance instance = iterator.next();
			if (ThinInstance.isRemote(instance) != isRemote)
				iterator.remove();
		}
		
		return instances;
	}
}

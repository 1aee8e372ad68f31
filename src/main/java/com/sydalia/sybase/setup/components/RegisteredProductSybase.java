/*
 * Registers the product with the setup framework. It exposes the product code, three component
 * installation types, two technology codes and the handler that drives installation. The code and
 * type objects are static constants created once, so every caller shares the same instances;
 * EntryReplicationCollectorServer passes TYPE_REPLICATION_SERVER to its base class and asks it to
 * validate a server. The registry path strings come in two families, one for the main product and
 * one for replication, each with a products root, a hosts path built from that root and an
 * instances root.
 */
package com.sydalia.sybase.setup.components;

import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.types.ComponentInstallationTypeSybaseCollector;
import com.sydalia.sybase.setup.components.types.ComponentInstallationTypeSybaseFocal;
import com.sydalia.sybase.setup.components.types.ComponentInstallationTypeSybaseReplicationServer;
import com.sydalia.sybase.setup.components.types.InstallationCodeSybaseCollector;
import com.sydalia.sybase.setup.components.types.ProductCodeSybase;
import com.sydalia.sybase.setup.components.types.TechnologyCodeSybase;
import com.sydalia.sybase.setup.components.types.TechnologyCodeSybaseReplicationServer;

public class RegisteredProductSybase extends RegisteredProduct
{
	


	/**
	 * Returned by getProductCode as one shared instance rather than a new object per call.
	 */
	public static final ProductCodeSybase PRODUCT_CODE = new ProductCodeSybase ();
	
	public static final InstallationCodeSybaseCollector INSTALLATION_COLLECTOR = new InstallationCodeSybaseCollector ();
	
	public static final TechnologyCodeSybase TECHNOLOGY_SYBASE = new TechnologyCodeSybase ();
	
	public static final TechnologyCodeSybaseReplicationServer TECHNOLOGY_REPLICATION = new TechnologyCodeSybaseReplicationServer();
	
	/** component types */	
	public static final ComponentInstallationTypeSybaseFocal TYPE_FOCAL = new ComponentInstallationTypeSybaseFocal ();
	public static final ComponentInstallationTypeSybaseCollector TYPE_COLLECTOR = new ComponentInstallationTypeSybaseCollector ();
	public static final ComponentInstallationTypeSybaseReplicationServer TYPE_REPLICATION_SERVER = new ComponentInstallationTypeSybaseReplicationServer();

	
	public static final String REGISTRY_PRODUCTS_SY = "/registry/products/indepth-sybase/";
	/**
	 * Built from the products root, so changing REGISTRY_PRODUCTS_SY moves the hosts path with it:
	 * the root followed by hosts/ gives a path ending in /hosts/.
	 */
	public static final String REGISTRY_PRODUCTS_SY_HOSTS = REGISTRY_PRODUCTS_SY + "hosts/";
	public static final String REGISTRY_SY_INSTANCES = "/registry/instances/sybase/";
	
	public static final String REGISTRY_PRODUCTS_RS = "/registry/products/indepth-sybase-replication/";
	/**
	 * Follows the same pattern as the main product's hosts path, appending hosts/ to the
	 * replication products root.
	 */
	public static final String REGISTRY_PRODUCTS_RS_HOSTS = REGISTRY_PRODUCTS_RS + "hosts/";
	public static final String REGISTRY_RS_INSTANCES = "/registry/instances/sybase-replication/";

	@Override
	public ProductCode getProductCode()  
	{
		return PRODUCT_CODE;
	}
	
	
	/**
	 * The collection is new on each call, but the focal, collector and replication-server types it
	 * holds, in that order, are the shared constants above.
	 */
	@Override
	public ComponentInstallationTypes getComponentsInstallationsTypes () throws PssInternalException 
	{
		ComponentInstallationTypes types = new ComponentInstallationTypes ();
		types.addType(TYPE_FOCAL);
		types.addType(TYPE_COLLECTOR);
		types.addType(TYPE_REPLICATION_SERVER);
		return types;
	}
	
	
	/**
	 * Returns a new handler on every call; the handler keeps no fields, so separate instances
	 * behave alike.
	 */
	@Override
	public ProductSetupHandler getSetupHandler ()
	{
		return new ProductSetupHandlerSybase ();
	}
	
	/**
	 * A fresh collection per call holding two technology codes, the main database one first and
	 * then the replication one.
	 */
	@Override
	public TechnologiesCodes getTechnologies() throws PssInternalException 
	{
		TechnologiesCodes technologies = new TechnologiesCodes ();
		technologies.add(TECHNOLOGY_SYBASE);
		technologies.add(TECHNOLOGY_REPLICATION);
		
		return technologies;
	}


}

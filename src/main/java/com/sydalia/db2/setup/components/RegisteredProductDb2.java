/*
 * Registers DB2 as a product by exposing shared singleton codes for the product, its technology,
 * its installation codes and its component installation types, and by handing the framework a new
 * ProductSetupHandlerDb2 on each request. getComponentsInstallationsTypes and getTechnologies
 * build fresh collections from those shared constants on every call. Two static helpers turn a DB2
 * tier setup process into registry paths keyed by collector server and instance name, and both
 * require the process to be a SetupProcessTierDb2.
 */
package com.sydalia.db2.setup.components;

import com.sydalia.db2.setup.components.processes.SetupProcessTierDb2;
import com.sydalia.db2.setup.components.types.ComponentInstallationTypeDb2Collector;
import com.sydalia.db2.setup.components.types.ComponentInstallationTypeDb2Focal;
import com.sydalia.db2.setup.components.types.ComponentInstallationTypeDb2SapInterPoint;
import com.sydalia.db2.setup.components.types.ComponentInstallationTypeDb2SymmetricCollector;
import com.sydalia.db2.setup.components.types.ComponentInstallationTypeDb2SymmetricMapping;
import com.sydalia.db2.setup.components.types.InstallationCodeDb2Collector;
import com.sydalia.db2.setup.components.types.InstallationCodeDb2SapInterPoint;
import com.sydalia.db2.setup.components.types.InstallationCodeDb2SymmetricCollector;
import com.sydalia.db2.setup.components.types.InstallationCodeDb2SymmetricMapping;
import com.sydalia.db2.setup.components.types.ProductCodeDb2;
import com.sydalia.db2.setup.components.types.TechnologyCodeDb2;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.exception.PssInternalException;

public class RegisteredProductDb2 extends RegisteredProduct
{
	/**
	 * These static singletons are shared across the product, and entry classes refer to these
	 * instances directly; for example, EntryDb2GetServers passes TYPE_COLLECTOR.
	 */
	public static final ProductCodeDb2 PRODUCT_CODE = new ProductCodeDb2();
	public static final TechnologyCodeDb2 TECHNOLOGY_DB2 = new TechnologyCodeDb2();
	
	
	public static final InstallationCodeDb2Collector INSTALLATION_COLLECTOR = new InstallationCodeDb2Collector();
	public static final InstallationCodeDb2SapInterPoint INSTALLATION_SAP_INTER_POINT = new InstallationCodeDb2SapInterPoint();
	
	public static final InstallationCodeDb2SymmetricMapping INSTALLATION_SYMMETRIC_MAPPING = new InstallationCodeDb2SymmetricMapping();
	public static final InstallationCodeDb2SymmetricCollector INSTALLATION_SYMMETRIC_COLLECTOR = new InstallationCodeDb2SymmetricCollector();
	
	/**
	 * The five component installation types are all added to the list from
	 * getComponentsInstallationsTypes in this order: focal, collector, SAP inter point, symmetric
	 * collector, symmetric mapping.
	 */
	public static final ComponentInstallationTypeDb2Focal TYPE_FOCAL = new ComponentInstallationTypeDb2Focal();
	
	public static final ComponentInstallationTypeDb2Collector TYPE_COLLECTOR = new ComponentInstallationTypeDb2Collector();
	public static final ComponentInstallationTypeDb2SapInterPoint TYPE_SAP_INTER_POINT = new ComponentInstallationTypeDb2SapInterPoint();
	
	public static final ComponentInstallationTypeDb2SymmetricCollector TYPE_SYMMETRIC_COLLECTOR = new ComponentInstallationTypeDb2SymmetricCollector();
	public static final ComponentInstallationTypeDb2SymmetricMapping TYPE_SYMMETRIC_MAPPING = new ComponentInstallationTypeDb2SymmetricMapping();
	
	public static final String DB2_INSTANCE_FOLDER = "db2";
	/**
	 * This value is derived from the instance folder, so it evaluates to "indepth-db2"; changing
	 * DB2_INSTANCE_FOLDER changes both registry paths.
	 */
	public static final String DB2_PRODUCT_FOLDER = "indepth-" + DB2_INSTANCE_FOLDER;
	public static final String DB2_DEFAULTS_FOLDER = "db2";

	@Override
	public ProductCode getProductCode() 
	{
		return PRODUCT_CODE;
	}

	@Override
	public ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException
	{
		ComponentInstallationTypes types = new ComponentInstallationTypes();

		types.addType(TYPE_FOCAL);
		types.addType(TYPE_COLLECTOR);
		types.addType(TYPE_SAP_INTER_POINT);
		
		types.addType(TYPE_SYMMETRIC_COLLECTOR);
		types.addType(TYPE_SYMMETRIC_MAPPING);
		
		
		return types;
	}

	@Override
	public ProductSetupHandler getSetupHandler() 
	{
		// A new handler instance is returned on every call rather than a shared one.
		return new ProductSetupHandlerDb2();
	}
	
	@Override
	public TechnologiesCodes getTechnologies() throws PssInternalException
	{
		TechnologiesCodes codes = new TechnologiesCodes();
		
		codes.add(TECHNOLOGY_DB2);
		
		return codes;
	}
	
	
	/**
	 * Throws ClassCastException if the process is not a SetupProcessTierDb2. For collector server
	 * "srv1" and instance "inst1" the result is "/registry/instances/db2/srv1/inst1". A null
	 * server or instance is concatenated as the text "null".
	 */
	public static String getInstanceRegistryPath(SetupProcess process) throws PssInternalException
	{
		// Form: /registry/instances/db2/<server>/<instance>
		SetupProcessTierDb2 processAppTier = (SetupProcessTierDb2)process;
		
		String server = processAppTier.getCollectorServerName();
		String instance = processAppTier.getInstanceName();
		
		String path;
		
		path =  "/registry/instances/" +
				DB2_INSTANCE_FOLDER + "/" +
				server + "/" + instance;
		
		return path;
	}
	
	/**
	 * Has the same cast requirement as getInstanceRegistryPath. For server "srv1" and instance
	 * "inst1" the result is "/registry/products/indepth-db2/hosts/srv1/inst1".
	 */
	public static String getProductRegistryPath(SetupProcess process) throws PssInternalException
	{
		// Form: /registry/products/indepth-db2/hosts/<server>/<instance>
		SetupProcessTierDb2 processAppTier = (SetupProcessTierDb2)process;
		
		String server = processAppTier.getCollectorServerName();
		String instance = processAppTier.getInstanceName();
		
		String path;
		
		path =  "/registry/products/" +
				DB2_PRODUCT_FOLDER + "/" +
				"hosts/" +
				server + "/" + instance;
		
		return path;
	}

}

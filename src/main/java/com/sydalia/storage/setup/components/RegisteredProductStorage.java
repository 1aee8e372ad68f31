/*
 * Registers the storage product with the setup framework. Static constants hold its product code,
 * two installation codes, two installation types and two technology codes. The overridden methods
 * hand these out as the product code, a type list with collector then mapping, and a technology
 * list with storage then mapping. Each getter builds a new container, or a new handler for the
 * setup handler, so callers do not share those lists.
 */
package com.sydalia.storage.setup.components;

import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.setup.components.types.ComponentInstallationTypeStorageCollector;
import com.sydalia.storage.setup.components.types.ComponentInstallationTypeStorageMapping;
import com.sydalia.storage.setup.components.types.InstallationCodeStorageCollector;
import com.sydalia.storage.setup.components.types.InstallationCodeStorageMapping;
import com.sydalia.storage.setup.components.types.ProductCodeStorage;
import com.sydalia.storage.setup.components.types.TechnologyCodeStorage;
import com.sydalia.storage.setup.components.types.TechnologyCodeStorageMapping;

/**
 * This class is responsible for the storage component
 */
public class RegisteredProductStorage extends RegisteredProduct
{
	// --------------------------- PRODUCT Definition ---------------------------
	public static final ProductCodeStorage PRODUCT_CODE = new ProductCodeStorage();

	// --------------------------- COMPONENT INSTALLATION Definition ---------------------------

	// Collector
	public static final InstallationCodeStorageCollector INSTALLATION_COLLECTOR = new InstallationCodeStorageCollector();
	/**
	 * Like the other constants here, each object is created once when the class loads and handed
	 * out by reference, not rebuilt per call.
	 */
	public static final InstallationCodeStorageMapping INSTALLATION_MAPPING = new InstallationCodeStorageMapping();
	public static final ComponentInstallationTypeStorageMapping TYPE_MAPPING = new ComponentInstallationTypeStorageMapping();
	public static final ComponentInstallationTypeStorageCollector TYPE_COLLECTOR = new ComponentInstallationTypeStorageCollector();
	

	// --------------------------- TECHNOLOGY Definition ---------------------------
	public static final TechnologyCodeStorage TECHNOLOGY_STORAGE = new TechnologyCodeStorage();
	/**
	 * getTechnologies reports both technology codes, plain storage first and then mapping.
	 */
	public static final TechnologyCodeStorageMapping TECHNOLOGY_STORAGE_MAPPING = new TechnologyCodeStorageMapping();
	
	// Constructor
	public RegisteredProductStorage()
	{
		super();
	}

	@Override
	public ProductCode getProductCode()
	{
		return PRODUCT_CODE;
	}

	@Override
	public ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException
	{
		ComponentInstallationTypes types = new ComponentInstallationTypes();
		types.addType(TYPE_COLLECTOR);
		// The collector is added before the mapping, so every returned list keeps that order.
		types.addType(TYPE_MAPPING);
		return types;
	}

	@Override
	public ProductSetupHandler getSetupHandler()
	{
		// A new handler is created on every call. ProductSetupHandlerStorage declares no fields of
		// its own, so separate instances give the same answers.
		return new ProductSetupHandlerStorage();
	}

	@Override
	public TechnologiesCodes getTechnologies() throws PssInternalException
	{
		// The container is new on each call, so adding to it does not affect later calls or the
		// static constants.
		TechnologiesCodes l_storageTechnologies = new TechnologiesCodes();
		l_storageTechnologies.add(TECHNOLOGY_STORAGE);
		l_storageTechnologies.add(TECHNOLOGY_STORAGE_MAPPING);
		return l_storageTechnologies;
	}
}

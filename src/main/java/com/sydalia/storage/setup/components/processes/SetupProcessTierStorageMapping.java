package com.sydalia.storage.setup.components.processes;

import com.sydalia.infra.setup.components.entries.tier.EntryTierName;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryAppTierRequiresFramework;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.process.SetupProcessTierLocal;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.setup.components.RegisteredProductStorage;
import com.sydalia.storage.setup.components.entries.EntryStorageGetServers;
import com.sydalia.storage.setup.components.entries.EntryStorageSetInstance;
import com.sydalia.storage.setup.components.entries.EntryStorageType;
import com.sydalia.storage.setup.components.entries.EntryStorageTypeValidate;

/**
 * Setup process for a storage mapping tier. The instance is named after the collector server, and
 * the server's storage collector is installed with the mapping and removed with it.
 */
public class SetupProcessTierStorageMapping extends SetupProcessTierLocal
{
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING;
	}

	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}

	/**
	 * The servers are fetched before the instance is set from the server name, and the storage
	 * type is validated before the tier name and the framework check.
	 */
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();

		entries.addEntry(new EntryStorageGetServers(this));
		entries.addEntry(new EntryStorageSetInstance(this));
		entries.addEntry(new EntryStorageType(this));
		entries.addEntry(new EntryStorageTypeValidate(this));
		entries.addEntry(new EntryTierName(this));

		entries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING));

		return entries;
	}

	/**
	 * The storage collector of the collector server comes first, then the mapping of the
	 * instance. In uninstall mode the collector is removed too.
	 */
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();

		// Null means the collector is neither wanted nor installed.
		ComponentInstallation collector = factory.produceOptionalInstallation(this, RegisteredProductStorage.TYPE_COLLECTOR, true, getCollectorDbServer());
		if (collector != null)
		{
			installations.addComponentInstallation(collector);
		}

		ComponentInstallation mapping = factory.produceMandatoryCollector(this, RegisteredProductStorage.TYPE_MAPPING);
		installations.addComponentInstallation(mapping);

		return installations;
	}
}

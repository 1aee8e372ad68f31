/*
 * Defines the OS application-tier setup process: its technology, the input entries it collects and
 * the one component it installs. Entries extend the base local-tier list with server lookup,
 * instance setting, name validation and tier name. These are followed by the focal up and
 * installed checks and the framework requirement for the OS technology. Installation is a single
 * mandatory OS collector.
 */
package com.sydalia.insight.setup.components.processes;

import com.sydalia.infra.setup.components.entries.tier.EntryTierName;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryAppTierRequiresFramework;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalInstalled;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalUp;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.process.SetupProcessTierLocal;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.entries.apptier.os.EntryOsApptierInstanceNameValidate;
import com.sydalia.insight.setup.components.entries.apptier.os.EntryOsGetServers;
import com.sydalia.insight.setup.components.entries.apptier.os.EntryOsSetInstance;
import com.sydalia.shared.util.exception.PssInternalException;

public class SetupProcessTierOs extends SetupProcessTierLocal
{
	@Override
	public TechnologyCode getInstanceTechnology() {
		return RegisteredProductInsight.TECHNOLOGY_OS;
	}
	
	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException {
		return null;
	}
	
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException 
	{
		// Appends to the base local-tier entries; the OS-specific ones come before the shared
		// focal and framework checks.
		CollectionEntries entries = super.getCollectionEntries();

		entries.addEntry(new EntryOsGetServers(this));
		entries.addEntry(new EntryOsSetInstance(this));
		entries.addEntry(new EntryOsApptierInstanceNameValidate(this));
		entries.addEntry(new EntryTierName(this));
		
		// These are the same focal and framework checks as the MQ tier's, with TECHNOLOGY_OS in
		// place of the MQ technology.
		entries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductInsight.TYPE_FOCAL));
		entries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductInsight.TYPE_FOCAL, RegisteredProductInsight.TECHNOLOGY_OS));
		entries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductInsight.TECHNOLOGY_OS));
		
		return entries;
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException 
	{
		ComponentsInstallations result = new ComponentsInstallations();
		
		// create factory
		FactoryComponentInstallation factoryComponentInstallation = new FactoryComponentInstallation();
		
		// create a collector
		ComponentInstallation installInsightOs = factoryComponentInstallation.produceMandatoryCollector(this, RegisteredProductInsight.TYPE_OS);
		// Exactly one component is returned, a mandatory collector of the OS type for this
		// process.
		result.addComponentInstallation(installInsightOs);
		
		return result;
	}
}

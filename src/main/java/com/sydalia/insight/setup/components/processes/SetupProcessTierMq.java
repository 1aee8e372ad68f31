/*
 * Defines the MQ application-tier setup process: the input entries it collects, how it loads saved
 * settings and the single component it installs. Collection builds on the base local-tier entries
 * and adds MQ server, queue manager, home directory, library and instance name entries. It then
 * checks that the focal component is up and installed for MQ and that the tier framework is
 * present. Loading runs the base loader and then an MQ instance installer's registryLoad.
 * Installation consists of one mandatory MQ collector.
 */
package com.sydalia.insight.setup.components.processes;

import com.sydalia.infra.setup.components.entries.tier.EntryTierName;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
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
import com.sydalia.insight.setup.components.entries.apptier.mq.EntryMqApptierInstanceNameValidate;
import com.sydalia.insight.setup.components.entries.apptier.mq.EntryMqHomeDirectory;
import com.sydalia.insight.setup.components.entries.apptier.mq.EntryMqInstanceName;
import com.sydalia.insight.setup.components.entries.apptier.mq.EntryMqLibrary;
import com.sydalia.insight.setup.components.entries.apptier.mq.EntryMqQueueManagerName;
import com.sydalia.insight.setup.components.entries.apptier.mq.EntryMqServer;
import com.sydalia.insight.setup.components.entries.apptier.mq.EntryMqVerifyInstance;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInstanceMq;
import com.sydalia.shared.util.exception.PssInternalException;

public class SetupProcessTierMq extends SetupProcessTierLocal
{
	// constants
	public static final String PARAMETER_MQ_QUEUE_MANAGER_NAME = "mq-queue-manager-name";
	public static final String PARAMETER_MQ_HOME_DIRECTORY = "mq-home-directory";
	public static final String PARAMETER_MQ_LIBRARY = "mq-library";
	
	@Override
	public TechnologyCode getInstanceTechnology() {
		return RegisteredProductInsight.TECHNOLOGY_MQ;
	}
	
	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException {
		return null;
	}
	
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException 
	{
		// Starts from the base local-tier entries and appends the MQ entries in a fixed order:
		// instance details first, then name validation and tier name, then the focal and framework
		// checks.
		CollectionEntries entries = super.getCollectionEntries();
		
		entries.addEntry(new EntryMqServer(this));
		entries.addEntry(new EntryMqQueueManagerName(this));
		entries.addEntry(new EntryMqVerifyInstance(this));
		entries.addEntry(new EntryMqHomeDirectory(this));
		entries.addEntry(new EntryMqLibrary(this));
		entries.addEntry(new EntryMqInstanceName(this));
		entries.addEntry(new EntryMqApptierInstanceNameValidate(this));
		entries.addEntry(new EntryTierName(this));
		
		// Both focal checks use the Insight focal type; the installed check and the framework
		// entry are tied to the MQ technology.
		entries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductInsight.TYPE_FOCAL));
		entries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductInsight.TYPE_FOCAL, RegisteredProductInsight.TECHNOLOGY_MQ));
		entries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductInsight.TECHNOLOGY_MQ));
		
		return entries;
	}
	
	@Override
	protected void loadSelfParameters(LoadPasswords pLoadPasswords, boolean pBlockByServerVersion) throws PssInternalException
	{
		// Base parameters load first, and only then does a new InstallerInstanceMq bound to this
		// process run registryLoad.
		super.loadSelfParameters(pLoadPasswords, pBlockByServerVersion);
		
		InstallerInstanceMq instanceMqJ2ee = new InstallerInstanceMq(this);
		instanceMqJ2ee.registryLoad();
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException 
	{
		ComponentsInstallations result = new ComponentsInstallations();
		
		// create factory
		FactoryComponentInstallation factoryComponentInstallation = new FactoryComponentInstallation();		
		
		// create a collector
		ComponentInstallation installInsightMq = factoryComponentInstallation.produceMandatoryCollector(this, RegisteredProductInsight.TYPE_MQ);
		// The result holds exactly one component, a mandatory collector of the MQ type produced
		// for this process.
		result.addComponentInstallation(installInsightMq);
		
		return result;
	}
}

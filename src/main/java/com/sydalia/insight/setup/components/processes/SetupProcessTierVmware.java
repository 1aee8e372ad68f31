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
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcessTierRemote;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.entries.apptier.vc.EntryVmwareEncryptedPassword;
import com.sydalia.insight.setup.components.entries.apptier.vc.EntryVmwareExcludeServers;
import com.sydalia.insight.setup.components.entries.apptier.vc.EntryVmwareGetServers;
import com.sydalia.insight.setup.components.entries.apptier.vc.EntryVmwareGetServersInstance;
import com.sydalia.insight.setup.components.entries.apptier.vc.EntryVmwareInstanceName;
import com.sydalia.insight.setup.components.entries.apptier.vc.EntryVmwareInstanceNameValidate;
import com.sydalia.insight.setup.components.entries.apptier.vc.EntryVmwarePort;
import com.sydalia.insight.setup.components.entries.apptier.vc.EntryVmwareUseClientCertification;
import com.sydalia.insight.setup.components.entries.apptier.vc.EntryVmwareUseClientCertificationValidate;
import com.sydalia.insight.setup.components.entries.apptier.vc.EntryVmwareUseSSL;
import com.sydalia.insight.setup.components.entries.apptier.vc.EntryVmwareUseSSLValidate;
import com.sydalia.insight.setup.components.entries.apptier.vc.EntryVmwareUser;
import com.sydalia.insight.setup.components.entries.apptier.vc.EntryVmwareVerifyInstance;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Setup process for a VMware vCenter application tier. The vCenter machine is the instance
 * server, and one mandatory vCenter collector is installed on the collector server.
 */
public class SetupProcessTierVmware extends SetupProcessTierRemote
{
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductInsight.TECHNOLOGY_VC;
	}

	@Override
	public ComponentInstallationType getCollectorType() throws PssInternalException
	{
		return RegisteredProductInsight.TYPE_VMWARE;
	}

	/**
	 * The registry directory of the vCenter instance, ending with a separator so key names can be
	 * appended directly. For example server "vc1" and instance "vc1" give
	 * "/registry/instances/vcenter-server/vc1/vc1/".
	 */
	public static String getRegistryInstance(SetupProcess setupProcess) throws PssInternalException
	{
		SetupProcessTier process = (SetupProcessTier) setupProcess;
		return "/registry/instances/vcenter-server/" + process.getInstanceServerName() + "/" + process.getInstanceName() + "/";
	}

	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		ComponentInstallation installation = factory.produceMandatoryCollector(this, RegisteredProductInsight.TYPE_VMWARE);
		installations.addComponentInstallation(installation);
		return installations;
	}

	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		// Returning null means this process declares no other processes as required.
		return null;
	}

	/**
	 * Entries follow the dialog flow: the collector and vCenter servers, the instance name, the
	 * connection settings and their check against the vCenter, then the tier name and the focal
	 * and framework checks.
	 */
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();

		entries.addEntry(new EntryVmwareGetServers(this));
		entries.addEntry(new EntryVmwareGetServersInstance(this));
		entries.addEntry(new EntryVmwareInstanceName(this));
		entries.addEntry(new EntryVmwareInstanceNameValidate(this));

		entries.addEntry(new EntryVmwarePort(this));
		entries.addEntry(new EntryVmwareUser(this));
		entries.addEntry(new EntryVmwareEncryptedPassword(this));
		entries.addEntry(new EntryVmwareUseSSL(this));
		entries.addEntry(new EntryVmwareUseSSLValidate(this));
		entries.addEntry(new EntryVmwareUseClientCertification(this));
		entries.addEntry(new EntryVmwareUseClientCertificationValidate(this));
		entries.addEntry(new EntryVmwareExcludeServers(this));
		entries.addEntry(new EntryVmwareVerifyInstance(this));

		entries.addEntry(new EntryTierName(this));

		entries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductInsight.TYPE_FOCAL));
		entries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductInsight.TYPE_FOCAL, RegisteredProductInsight.TECHNOLOGY_VC));
		entries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductInsight.TECHNOLOGY_VC));

		return entries;
	}

	/**
	 * The base parameters load first, then the vCenter connection settings stored in the
	 * registry, which are found through the instance server and name loaded before them.
	 */
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		super.loadSelfParameters(loadPasswords, blockByServerVersion);

		RegisteredProductInsight.TYPE_VMWARE.registryLoad(this, loadPasswords);
	}
}

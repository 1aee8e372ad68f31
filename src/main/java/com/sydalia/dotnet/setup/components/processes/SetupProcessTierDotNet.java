/*
 * Defines the local setup process for a .NET application tier. It names the parameter keys the
 * .NET installers read and assembles the ordered collection entries that gather and check those
 * values. It loads the collector type's registry parameters after the base parameters, and it
 * supplies a single mandatory collector component. It also builds registry paths of the form
 * /registry/instances/dotnet/<server>/<instance>, either from the running process, from a
 * DbInstance, or from two names. No prerequisite processes are declared.
 */
package com.sydalia.dotnet.setup.components.processes;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.dotnet.setup.components.entries.apptier.EntryDotNetAppTierSupportMatrix;
import com.sydalia.dotnet.setup.components.entries.apptier.EntryDotNetApplicationPool;
import com.sydalia.dotnet.setup.components.entries.apptier.EntryDotNetDetectInstances;
import com.sydalia.dotnet.setup.components.entries.apptier.EntryDotNetDetectType;
import com.sydalia.dotnet.setup.components.entries.apptier.EntryDotNetDetectWebInstances;
import com.sydalia.dotnet.setup.components.entries.apptier.EntryDotNetGetServers;
import com.sydalia.dotnet.setup.components.entries.apptier.EntryDotNetInstanceName;
import com.sydalia.dotnet.setup.components.entries.apptier.EntryDotNetInstanceNameValidate;
import com.sydalia.dotnet.setup.components.entries.apptier.EntryDotNetProcessName;
import com.sydalia.dotnet.setup.components.entries.apptier.EntryDotNetSyntaxMandatory;
import com.sydalia.dotnet.setup.components.entries.apptier.EntryDotNetVerifyCollector;
import com.sydalia.dotnet.setup.components.types.ComponentInstallationTypeDotNetCollector;
import com.sydalia.infra.db.DbInstance;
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
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

public class SetupProcessTierDotNet extends SetupProcessTierLocal
{
	/**
	 * These keys are read through getParameterValue by InstallerDotNetCollector and
	 * InstallerInstanceDotNet. The value stored under "type" is compared with
	 * DotNetInstanceType.WEB and GENERAL to choose the WEB or non-WEB branches there.
	 */
	public static final String	PARAMETER_APPLICATION_POOL	= "application-pool";
	public static final String	PARAMETER_APPLICATION_NAME	= "application-name";
	public static final String	PARAMETER_TYPE				= "type";
	public static final String	PARAMETER_PROCESS_NAME		= "process-name";

	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductDotNet.TECHNOLOGY_DOTNET;
	}

	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}

	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		// The .NET entries are appended after the entries of the base class, in the order shown
		// below.
		CollectionEntries collectionEntries = super.getCollectionEntries();

		// This entry is created before the web-instance and type-detection entries because both
		// declare a dependency on it. It is added right after the support matrix entry.
		EntryDotNetDetectInstances entryDotNetDetectInstances = new EntryDotNetDetectInstances(this);
		collectionEntries.addEntry(new EntryDotNetAppTierSupportMatrix(this));
		collectionEntries.addEntry(entryDotNetDetectInstances);

		collectionEntries.addEntry(new EntryDotNetGetServers(this));

		collectionEntries.addEntry(new EntryDotNetSyntaxMandatory(this));
		collectionEntries.addEntry(new EntryDotNetApplicationPool(this));
		collectionEntries.addEntry(new EntryDotNetVerifyCollector(this));

		EntryDotNetDetectWebInstances entryDotNetDetectWebInstances = new EntryDotNetDetectWebInstances(this);
		// Both the web-instance detection and the type detection depend on the same
		// instance-detection entry created at the top.
		entryDotNetDetectWebInstances.addDependency(entryDotNetDetectInstances);
		collectionEntries.addEntry(entryDotNetDetectWebInstances);

		EntryDotNetDetectType entryDotNetDetectType = new EntryDotNetDetectType(this);
		entryDotNetDetectType.addDependency(entryDotNetDetectInstances);
		collectionEntries.addEntry(entryDotNetDetectType);

		collectionEntries.addEntry(new EntryDotNetInstanceName(this));
		collectionEntries.addEntry(new EntryDotNetInstanceNameValidate(this));

		collectionEntries.addEntry(new EntryDotNetProcessName(this));
		collectionEntries.addEntry(new EntryTierName(this));

		// The last three entries check the TPM focal type, once for being up and once for being
		// installed for the .NET technology, and then the framework requirement for .NET.
		collectionEntries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductTpm.TYPE_FOCAL));
		collectionEntries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductTpm.TYPE_FOCAL, RegisteredProductDotNet.TECHNOLOGY_DOTNET));
		collectionEntries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductDotNet.TECHNOLOGY_DOTNET));

		return collectionEntries;
	}

	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean mustReloadParameters) throws PssInternalException
	{
		// Base parameters load first. Then the collector type loads its registry values with the
		// same password setting; the reload flag is passed only to the base call.
		super.loadSelfParameters(loadPasswords, mustReloadParameters);
		(new ComponentInstallationTypeDotNetCollector()).registryLoad(this, loadPasswords);
	}

	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations componentsInstallations = new ComponentsInstallations();

		FactoryComponentInstallation factory = new FactoryComponentInstallation();

		// The collector is produced as mandatory and is the only component this process installs.
		ComponentInstallation componentInstallation = factory.produceMandatoryCollector(this, new ComponentInstallationTypeDotNetCollector());
		componentsInstallations.addComponentInstallation(componentInstallation);

		return componentsInstallations;
	}

	public String getInstanceRegistryPath() throws PssInternalException
	{
		// Uses the process's current server and instance names. For example, server "srv1" and
		// instance "app" give /registry/instances/dotnet/srv1/app.
		String serverName = getInstanceServerName();
		String instanceName = getInstanceName();
		return getInstanceRegistryPath(serverName, instanceName);
	}

	public static String getInstanceRegistryPath(DbInstance instance) throws PssInternalException
	{
		// Builds the same path from a stored instance, using its server's name and its own name.
		return getInstanceRegistryPath(instance.getServer().getName(), instance.getName());
	}

	public static String getInstanceRegistryPath(String serverName, String instanceName) throws PssInternalException
	{
		// The names are concatenated as given, so a null name appears as the text "null" in the
		// path.
		return "/registry/instances/dotnet/" + serverName + "/" + instanceName;
	}
}

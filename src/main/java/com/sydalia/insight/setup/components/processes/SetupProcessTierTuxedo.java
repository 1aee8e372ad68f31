/*
 * Builds the setup process for a locally installed Tuxedo application tier that needs one
 * mandatory Tuxedo collector. getCollectionEntries appends syntax checks, server and version
 * discovery, instance verification and naming entries to the inherited list, followed by the focal
 * and framework checks. getTuxedoScriptInput turns the instance server and three Tuxedo parameters
 * into manual script input lines under a registry path. loadSelfParameters runs the inherited
 * loading and then the installer's registry load.
 */
package com.sydalia.insight.setup.components.processes;

import com.sydalia.infra.db.DbServer;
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
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.entries.apptier.tuxedo.EntrySetDynamicPort;
import com.sydalia.insight.setup.components.entries.apptier.tuxedo.EntryTuxedoConfigFile;
import com.sydalia.insight.setup.components.entries.apptier.tuxedo.EntryTuxedoDirectory;
import com.sydalia.insight.setup.components.entries.apptier.tuxedo.EntryTuxedoGetServers;
import com.sydalia.insight.setup.components.entries.apptier.tuxedo.EntryTuxedoInstanceName;
import com.sydalia.insight.setup.components.entries.apptier.tuxedo.EntryTuxedoInstanceNameValidate;
import com.sydalia.insight.setup.components.entries.apptier.tuxedo.EntryTuxedoInstanceSyntax;
import com.sydalia.insight.setup.components.entries.apptier.tuxedo.EntryTuxedoServer;
import com.sydalia.insight.setup.components.entries.apptier.tuxedo.EntryTuxedoVerifyInstance;
import com.sydalia.insight.setup.components.entries.apptier.tuxedo.EntryTuxedoVersion;
import com.sydalia.insight.setup.components.entries.apptier.tuxedo.EntryTuxedoVersionSyntax;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInstanceTuxedo;
import com.sydalia.shared.util.exception.PssInternalException;

public class SetupProcessTierTuxedo extends SetupProcessTierLocal
{
	/**
	 * Keys for the Tuxedo values in the process parameters. The version, directory and config-file
	 * keys are read by getTuxedoScriptInput; domain and user id are not read in this class.
	 */
	public static final String PARAMETER_TUXEDO_DIRECTORY = "tuxedo-directory";
	public static final String PARAMETER_TUXEDO_VERSION = "tuxedo-version";
	public static final String PARAMETER_TUXEDO_CONFIG_FILE = "tuxedo-config-file";
	public static final String PARAMETER_TUXEDO_DOMAIN = "tuxedo-domain";
	public static final String PARAMETER_TUXEDO_USER_ID = "tuxedo-user-id";	
	
	public SetupProcessTierTuxedo()
	{
	}
	
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductInsight.TECHNOLOGY_TUXEDO;
	}
	
	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		// Returns null instead of a SetupProcesses collection, so this tier names no required
		// processes.
		return null;
	}
	
	/**
	 * Builds five lines in a fixed order: the server installation folder, the registry path, then
	 * version, directory and config-file lines, each under that path. For example, server srv1 and
	 * instance inst1 give the path /registry/instances/tuxedo/srv1/inst1. The version line then
	 * reads that path followed by /tux_version, a space and the version value.
	 */
	public ScriptInput getTuxedoScriptInput() throws PssInternalException
	{
		DbServer instanceServer = getInstanceDbServer();
		
		String registryPath = "/registry/instances/tuxedo/" + instanceServer.getName() + "/" + getInstanceName();
		
		ScriptInput scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false);
		
		scriptInput.addLineWithoutValue(instanceServer.getInstallationFolder());
		scriptInput.addLineWithoutValue(registryPath);
		// Each of these three lines joins its key and the parameter value with a single space. The
		// true argument marks the parameter as required, unlike the optional false read used
		// elsewhere for the collector server.
		scriptInput.addLineWithoutValue(registryPath + "/" + "tux_version " + this.getParameters().getParameterValue(PARAMETER_TUXEDO_VERSION, true));
		scriptInput.addLineWithoutValue(registryPath + "/" + "tux_dir " + this.getParameters().getParameterValue(PARAMETER_TUXEDO_DIRECTORY, true));
		scriptInput.addLineWithoutValue(registryPath + "/" + "tux_config " + this.getParameters().getParameterValue(PARAMETER_TUXEDO_CONFIG_FILE, true));
		
		return scriptInput;
	}
		
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		// The syntax entries for version and instance come first, then server discovery, dynamic
		// port and verification, then naming, directory and config file. The focal-up,
		// focal-installed and framework checks come last and receive the fixed Tuxedo technology.
		CollectionEntries collectionEntries = super.getCollectionEntries();
		
		collectionEntries.addEntry(new EntryTuxedoVersionSyntax(this));
		collectionEntries.addEntry(new EntryTuxedoInstanceSyntax(this));
		
		collectionEntries.addEntry(new EntryTuxedoGetServers(this));
		collectionEntries.addEntry(new EntryTuxedoVersion(this));
		collectionEntries.addEntry(new EntryTuxedoServer(this));
		collectionEntries.addEntry(new EntrySetDynamicPort(this));
		
		collectionEntries.addEntry(new EntryTuxedoVerifyInstance(this));
		
		collectionEntries.addEntry(new EntryTuxedoInstanceName(this));
		collectionEntries.addEntry(new EntryTuxedoInstanceNameValidate(this));
		collectionEntries.addEntry(new EntryTuxedoDirectory(this));
		collectionEntries.addEntry(new EntryTuxedoConfigFile(this));
		
		collectionEntries.addEntry(new EntryTierName(this));
		
		collectionEntries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductInsight.TYPE_FOCAL));
		collectionEntries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductInsight.TYPE_FOCAL, RegisteredProductInsight.TECHNOLOGY_TUXEDO));
		collectionEntries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductInsight.TECHNOLOGY_TUXEDO));
		
		return collectionEntries;
	}
	
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		// The installer's registry data is loaded only after the inherited parameters are in
		// place.
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		
		InstallerInstanceTuxedo installer = new InstallerInstanceTuxedo(this);
		installer.registryLoad();
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations components = new ComponentsInstallations();
		
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		
		// The collector type is the fixed TYPE_TUXEDO constant rather than a lookup by technology.
		// It is the only component returned.
		ComponentInstallation insightTuxedo = factory.produceMandatoryCollector(this, RegisteredProductInsight.TYPE_TUXEDO);
		
		components.addComponentInstallation(insightTuxedo);
		
		return components;
	}
}

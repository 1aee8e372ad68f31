package com.sydalia.web.setup.components.processes;

import com.sydalia.infra.cluster.core.install.InterfaceSetupProcessWithCluster;
import com.sydalia.infra.cluster.core.install.SetupProcessTierWithCluster;
import com.sydalia.infra.cluster.core.install.entries.EntryClusterName;
import com.sydalia.infra.cluster.core.install.entries.EntryClusterNameValidate;
import com.sydalia.infra.cluster.core.install.entries.EntryInstanceIdentifier;
import com.sydalia.infra.cluster.core.install.entries.EntryInstanceNameForClusterInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryAppTierRequiresFramework;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalInstalled;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalUp;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.parameter.ParametersLoader;
import com.sydalia.infra.setup.core.process.SetupProcessTierLocal;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.entries.apptier.EntryWebApacheConfigurationFile;
import com.sydalia.web.setup.components.entries.apptier.EntryWebAppTierName;
import com.sydalia.web.setup.components.entries.apptier.EntryWebApplicationType;
import com.sydalia.web.setup.components.entries.apptier.EntryWebApplicationVersion;
import com.sydalia.web.setup.components.entries.apptier.EntryWebCollectExtendedInformation;
import com.sydalia.web.setup.components.entries.apptier.EntryWebCollectExtendedInformationValidate;
import com.sydalia.web.setup.components.entries.apptier.EntryWebConfigurationFile;
import com.sydalia.web.setup.components.entries.apptier.EntryWebConfigurationFileVerify;
import com.sydalia.web.setup.components.entries.apptier.EntryWebDetectedSite;
import com.sydalia.web.setup.components.entries.apptier.EntryWebDialogResorceId;
import com.sydalia.web.setup.components.entries.apptier.EntryWebDynamicInstrumantationAddOn;
import com.sydalia.web.setup.components.entries.apptier.EntryWebFilterAddOn;
import com.sydalia.web.setup.components.entries.apptier.EntryWebIisInstance;
import com.sydalia.web.setup.components.entries.apptier.EntryWebIisInstanceAlreadyInstalled;
import com.sydalia.web.setup.components.entries.apptier.EntryWebInstanceName;
import com.sydalia.web.setup.components.entries.apptier.EntryWebInstanceNameValidate;
import com.sydalia.web.setup.components.entries.apptier.EntryWebIsCluster;
import com.sydalia.web.setup.components.entries.apptier.EntryWebIsClusterValidate;
import com.sydalia.web.setup.components.entries.apptier.EntryWebOaNotification;
import com.sydalia.web.setup.components.entries.apptier.EntryWebPorts;
import com.sydalia.web.setup.components.entries.apptier.EntryWebPortsDescription;
import com.sydalia.web.setup.components.entries.apptier.EntryWebPortsValidate;
import com.sydalia.web.setup.components.entries.apptier.EntryWebServerBits;
import com.sydalia.web.setup.components.entries.apptier.EntryWebServerType;
import com.sydalia.web.setup.components.entries.apptier.EntryWebServerTypeValidate;
import com.sydalia.web.setup.components.entries.apptier.EntryWebServerVersion;
import com.sydalia.web.setup.components.entries.apptier.EntryWebServers;
import com.sydalia.web.setup.components.entries.apptier.EntryWebSiteName;
import com.sydalia.web.setup.components.entries.apptier.EntryWebSyntaxMandatory;
import com.sydalia.web.setup.components.entries.apptier.EntryWebVerifyIisMonitoringOptions;
import com.sydalia.web.setup.components.entries.apptier.EntryWebVerifyInstanceProperties;
import com.sydalia.web.setup.components.entries.apptier.EntryWebVerifyMonitoringOptions;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebClientCertificationKeyPath;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebClientCertificationKeyPathValidate;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebClientCertificationPassword;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebClientCertificationPasswordValidate;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebClientCertificationPath;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebClientCertificationPathValidate;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebSSLSpecialChipers;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebServerDomain;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebServerDomainValidate;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebServerMethod;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebServerMethodValidate;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebServerPassword;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebServerPasswordValidate;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebServerUserName;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebServerUserNameValidate;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebUseAuthentication;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebUseAuthenticationValidate;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebUseClientCertification;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebUseClientCertificationValidate;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebUseSSL;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebUseSSLValidate;
import com.sydalia.web.setup.components.entries.apptier.authentication.EntryWebVerifyConnectionParameters;
import com.sydalia.web.setup.components.installers.InstallerInstanceWeb;
import com.sydalia.web.setup.components.installers.InstallerUninstallClusterActionItemWeb;

/**
 * Setup process for a web server tier on the collector server. The web collector is mandatory; the
 * filters and dynamic instrumentation collectors are optional add-ons, and instances may be
 * grouped in a cluster.
 */
public class SetupProcessTierWeb extends SetupProcessTierLocal implements InterfaceSetupProcessWithCluster
{
	public static final String PARAMETER_ADDON_FILTERS = "install-filters";
	public static final String PARAMETER_ADDON_DYNAMIC_INSTRUMENTATION = "install-dynamic-instrumentation";
	
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductWeb.TECHNOLOGY_WEB;
	}
	
	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}
	
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();
		
		// cluster and instance identification
		entries.addEntry(new EntryInstanceIdentifier(this));
		entries.addEntry(new EntryClusterName(this));
		entries.addEntry(new EntryClusterNameValidate(this));
		entries.addEntry(new EntryWebIsCluster(this));
		entries.addEntry(new EntryWebIsClusterValidate(this));
		
		// server and web server type
		entries.addEntry(new EntryWebServers(this));
		entries.addEntry(new EntryWebServerType(this));
		entries.addEntry(new EntryWebServerTypeValidate(this));
		entries.addEntry(new EntryWebDialogResorceId(this));
		entries.addEntry(new EntryWebDetectedSite(this));
		entries.addEntry(new EntryWebServerBits(this));
		entries.addEntry(new EntryWebConfigurationFile(this));
		entries.addEntry(new EntryWebApacheConfigurationFile(this));
		entries.addEntry(new EntryWebConfigurationFileVerify(this));
		entries.addEntry(new EntryWebIisInstance(this));
		entries.addEntry(new EntryWebIisInstanceAlreadyInstalled(this));
		entries.addEntry(new EntryWebServerVersion(this));
		entries.addEntry(new EntryWebApplicationType(this));
		entries.addEntry(new EntryWebApplicationVersion(this));
		entries.addEntry(new EntryWebOaNotification(this));
		entries.addEntry(new EntryWebSiteName(this));
		
		entries.addEntry(new EntryWebInstanceName(this));
		entries.addEntry(new EntryWebInstanceNameValidate(this));
		
		// monitoring options
		entries.addEntry(new EntryWebFilterAddOn(this));
		entries.addEntry(new EntryWebDynamicInstrumantationAddOn(this));
		entries.addEntry(new EntryWebCollectExtendedInformation(this));
		entries.addEntry(new EntryWebCollectExtendedInformationValidate(this));
		entries.addEntry(new EntryWebPorts(this));
		entries.addEntry(new EntryWebPortsDescription(this));
		entries.addEntry(new EntryWebPortsValidate(this));
		
		// connection: SSL and user authentication
		entries.addEntry(new EntryWebUseSSL(this));
		entries.addEntry(new EntryWebUseSSLValidate(this));
		entries.addEntry(new EntryWebSSLSpecialChipers(this));
		entries.addEntry(new EntryWebUseClientCertification(this));
		entries.addEntry(new EntryWebUseClientCertificationValidate(this));
		entries.addEntry(new EntryWebClientCertificationPath(this));
		entries.addEntry(new EntryWebClientCertificationPathValidate(this));
		entries.addEntry(new EntryWebClientCertificationKeyPath(this));
		entries.addEntry(new EntryWebClientCertificationKeyPathValidate(this));
		entries.addEntry(new EntryWebClientCertificationPassword(this));
		entries.addEntry(new EntryWebClientCertificationPasswordValidate(this));
		entries.addEntry(new EntryWebUseAuthentication(this));
		entries.addEntry(new EntryWebUseAuthenticationValidate(this));
		entries.addEntry(new EntryWebServerUserName(this));
		entries.addEntry(new EntryWebServerUserNameValidate(this));
		entries.addEntry(new EntryWebServerPassword(this));
		entries.addEntry(new EntryWebServerPasswordValidate(this));
		entries.addEntry(new EntryWebServerDomain(this));
		entries.addEntry(new EntryWebServerDomainValidate(this));
		entries.addEntry(new EntryWebServerMethod(this));
		entries.addEntry(new EntryWebServerMethodValidate(this));
		entries.addEntry(new EntryWebVerifyConnectionParameters(this));
		
		// checks over the collected values
		entries.addEntry(new EntryWebSyntaxMandatory(this));
		entries.addEntry(new EntryWebVerifyInstanceProperties(this));
		entries.addEntry(new EntryWebVerifyMonitoringOptions(this));
		entries.addEntry(new EntryWebVerifyIisMonitoringOptions(this));
		
		entries.addEntry(new EntryWebAppTierName(this));
		
		entries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductWeb.TECHNOLOGY_WEB));
		entries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductWeb.TYPE_FOCAL));
		entries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductWeb.TYPE_FOCAL, RegisteredProductWeb.TECHNOLOGY_WEB));
		
		return entries;
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		
		ComponentInstallation installation = factory.produceMandatoryCollector(this, RegisteredProductWeb.TYPE_NEW_COLLECTOR);
		installations.addComponentInstallation(installation);
		
		// optional components give null when neither wanted nor installed
		installation = factory.produceOptionalCollector(this, RegisteredProductWeb.TYPE_FILTERS, PARAMETER_ADDON_FILTERS);
		if (installation != null) installations.addComponentInstallation(installation);
		
		installation = factory.produceOptionalCollector(this, RegisteredProductWeb.TYPE_DYNAMIC_INSTRUMENTATION, PARAMETER_ADDON_DYNAMIC_INSTRUMENTATION);
		if (installation != null) installations.addComponentInstallation(installation);
		
		return installations;
	}
	
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		
		// The cluster parameters are needed for the registry paths read below.
		(new SetupProcessTierWithCluster(this)).loadSelfParameters();
		
		// The add-on flags are read by the registry load, so they come first.
		ParametersLoader loader = new ParametersLoader(this);
		loader.loadExistParameter(RegisteredProductWeb.TYPE_FILTERS, PARAMETER_ADDON_FILTERS);
		loader.loadExistParameter(RegisteredProductWeb.TYPE_DYNAMIC_INSTRUMENTATION, PARAMETER_ADDON_DYNAMIC_INSTRUMENTATION);
		
		new InstallerInstanceWeb(this).registryLoad(loadPasswords);
		
		EntryInstanceNameForClusterInstance.loadIdentifier(getParameters());
	}
	
	@Override
	protected Installers getSelfInstallers() throws PssInternalException
	{
		Installers installers = super.getSelfInstallers();
		installers.addInstaller(new InstallerUninstallClusterActionItemWeb(this));
		return installers;
	}
	
	@Override
	public void removeNonUserParameters() throws PssInternalException
	{
		super.removeNonUserParameters();
		(new SetupProcessTierWithCluster(this)).removeNonUserParameters();
	}
	
	/**
	 * Root folder of the web agent files of this instance on the collector server, e.g.
	 * "C:\i3\products\www\instances\12" for installation folder "C:\i3" and instance id 12.
	 */
	public String getWebServerRoot() throws PssInternalException
	{
		DbServer collector = getCollectorDbServer();
		String separator = collector.getOsFlavor().getPathSeparator();
		String root = collector.getInstallationFolder();
		if (!root.endsWith(separator)) root += separator;
		return root + "products" + separator + "www" + separator + "instances" + separator + getAllocatedInstanceId(true);
	}
}

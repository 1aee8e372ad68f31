/*
 * Supplies the Insight product's setup behaviour to the generic setup framework by overriding the
 * ProductSetupHandler hooks. Most hooks test the concrete type of the SetupProcess with separate
 * instanceof checks, not else-if, so a process matching several types collects contributions from
 * each branch into one freshly built result. Component choices come from user parameters such as
 * "install-insight", "install-network", "other-monitor-method" and "other-remote-servers", checked
 * against installation records read through DbServer, DbInstance and DbInstallation. The class
 * keeps no instance state; it reads static members of RegisteredProductInsight such as the
 * component types and the SDK technology switch.
 */
package com.sydalia.insight.setup.components;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.parameter.ParametersLoader;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.entries.apptier.network.EntryInsightNetworkAddon;
import com.sydalia.insight.setup.components.entries.apptier.network.EntryInsightNetworkAddonValidate;
import com.sydalia.insight.setup.components.entries.apptier.network.EntryInsightNetworkPortsDetect;
import com.sydalia.insight.setup.components.entries.apptier.network.EntryInsightNetworkPortsSyntax;
import com.sydalia.insight.setup.components.entries.apptier.network.EntryInsightNetworkPortsValidate;
import com.sydalia.insight.setup.components.entries.apptier.oa.EntryInsightOaFormMode;
import com.sydalia.insight.setup.components.entries.apptier.oa.EntryInsightOaFormModeVerify;
import com.sydalia.insight.setup.components.entries.apptier.oa.EntryInsightOaInstallInsight;
import com.sydalia.insight.setup.components.entries.apptier.oa.EntryInsightOaInstallInsightVerify;
import com.sydalia.insight.setup.components.entries.apptier.oa.EntryInsightOaInstanceName;
import com.sydalia.insight.setup.components.entries.apptier.oa.EntryInsightOaInstanceNameSet;
import com.sydalia.insight.setup.components.entries.apptier.oa.EntryInsightOaJ2eeInstance;
import com.sydalia.insight.setup.components.entries.apptier.oa.EntryInsightOaJ2eeInstanceVerify;
import com.sydalia.insight.setup.components.entries.apptier.oa.EntryInsightOaRealInstance;
import com.sydalia.insight.setup.components.entries.apptier.oa.EntryInsightOaRealInstanceVerify;
import com.sydalia.insight.setup.components.entries.apptier.oa.EntryOaInstanceNameValidate;
import com.sydalia.insight.setup.components.entries.framework.EntryInsightFocalInstall;
import com.sydalia.insight.setup.components.entries.framework.EntryInsightFocalRequiredComponents;
import com.sydalia.insight.setup.components.entries.framework.EntryInsightFocalServer;
import com.sydalia.insight.setup.components.entries.framework.EntryInsightFocalSupportMatrix;
import com.sydalia.insight.setup.components.files.PackagesSpecifierInsightForBa;
import com.sydalia.insight.setup.components.files.PackagesSpecifierInsightForI3fp;
import com.sydalia.insight.setup.components.installers.focals.InstallerInsightSchemaForIndepth;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInstanceConnectionInsight;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInstanceOther;
import com.sydalia.insight.setup.components.processes.SetupProcessTierMq;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOs;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOsRemote;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOther;
import com.sydalia.insight.setup.components.processes.SetupProcessTierSdk;
import com.sydalia.insight.setup.components.processes.SetupProcessTierTuxedo;
import com.sydalia.insight.setup.components.processes.SetupProcessTierVmware;
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeInsightNetwork;
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeInsightOa;
import com.sydalia.insight.setup.components.types.OtherMonitorMethodEnum;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class ProductSetupHandlerInsight extends ProductSetupHandler {

	/**
	 * Chooses the package specifier by component type: a BA component gets the BA specifier and a
	 * FOCAL component gets the I3fp one. Any other type falls through to null, so callers must
	 * allow for a component with no files handler.
	 */
	@Override
	public PackagesSpecifier getFilesHandler(ComponentInstallation componentInstallation) throws PssInternalException {
		if (componentInstallation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_BA)) {
			return new PackagesSpecifierInsightForBa();
		} else if (componentInstallation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL)) {
			return new PackagesSpecifierInsightForI3fp();
		}
		return null;
	}

	/**
	 * The four branches are independent ifs. getComponentsForAppTier also handles
	 * SetupProcessTierOa, so an OA tier that is also a collector tier can receive both a network
	 * component and an OA component in the same list.
	 */
	@Override
	public ComponentsInstallations getComponents(SetupProcess setupProcess) throws PssInternalException {
		ComponentsInstallations componentsInstallations = new ComponentsInstallations();
		if (setupProcess instanceof SetupProcessFramework) {
			getComponentsForFramework(setupProcess, componentsInstallations);
		}
		if (setupProcess instanceof SetupProcessTierWithCollector) {
			getComponentsForAppTier(setupProcess, componentsInstallations);
		}
		if (setupProcess instanceof SetupProcessTierOa) {
			getComponentsForAppTierOa(setupProcess, componentsInstallations);
		}
		if (setupProcess instanceof SetupProcessTierOther) {
			getComponentsForAppTierOther(setupProcess, componentsInstallations);
		}
		return componentsInstallations;
	}

	/**
	 * Decides whether the OA collector belongs in the list. With install-insight false, INSTALL
	 * mode adds nothing, while other modes still add it when the instance already has an OA
	 * installation. For example, install-insight false in EDIT mode with one existing OA
	 * installation gives size 1, so the component is added.
	 */
	private void getComponentsForAppTierOa(SetupProcess setupProcess, ComponentsInstallations componentsInstallations) throws PssInternalException {
		SetupProcessTierOa setupProcessAppTierOa = (SetupProcessTierOa) setupProcess;
		boolean install_insight = setupProcessAppTierOa.getParameters().getParameterValueAsBoolean("install-insight", true);
		if (install_insight == false) { // The user did not chose install
										// insight
			if (setupProcessAppTierOa.getMode().equals(FactorySetupMode.INSTALL)) {
				return; // There is no need to install the oa
			} else {
				// Check if insight was installed, if not => don't add insight
				// to the get component list
				DbInstance dbInstance = setupProcessAppTierOa.getDbInstance();
				// Counts the Insight OA installations recorded on this instance; zero means there
				// is nothing to carry forward, so the method returns.
				int size = dbInstance.getInstanceInstallations(true).filterByComponentType(RegisteredProductInsight.TYPE_OA).size();
				if (size == 0) {
					return;
				}
			}
		}
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		// The factory receives the parameter name and the instance's server and builds the
		// component from them; this method only decides whether it is added.
		ComponentInstallation componentInstallation = factory.produceOptionalCollector(setupProcessAppTierOa, RegisteredProductInsight.TYPE_OA, "install-insight", setupProcessAppTierOa.getInstanceDbServer());
		componentsInstallations.addComponentInstallation(componentInstallation);
	}

	/**
	 * With the local monitor method (compared case-insensitively), a single network component is
	 * placed on the instance's own server. Otherwise remote agents are reconciled, and the order
	 * matters. Uninstall entries for every existing remote server are added first, then the
	 * install/edit pass turns any server still listed into EDIT. For example, existing A and B
	 * with B and C now listed leaves A as UNINSTALL, changes B to EDIT when its entry matches, and
	 * adds C as INSTALL.
	 */
	private void getComponentsForAppTierOther(SetupProcess setupProcess, ComponentsInstallations componentsInstallations) throws PssInternalException {
		String otherMonitorMethod = setupProcess.getParameters().getParameterValue("other-monitor-method", true);
		if (otherMonitorMethod.equalsIgnoreCase(OtherMonitorMethodEnum.MONITOR_METHOD_LOCAL.toString())) { // There is no need to remote server
			SetupProcessTierOther setupProcessAppTierOther = (SetupProcessTierOther) setupProcess;
			FactoryComponentInstallation factory = new FactoryComponentInstallation();
			ComponentInstallation componentInstallation = factory.produceOptionalCollector(setupProcess, new ComponentInstallationTypeInsightNetwork(), true,
					setupProcessAppTierOther.getInstanceDbServer());
			componentsInstallations.addComponentInstallation(componentInstallation);
		} else {
			updateUninstallNetworkAgents(setupProcess, componentsInstallations);
			// In uninstall mode only the UNINSTALL entries from the previous call remain, so every
			// existing remote agent is removed.
			if (!(setupProcess.getMode() instanceof SetupModeUninstall)) { // unistall didn't need those configurations
				updateInstallEditNetworkAgents(setupProcess, componentsInstallations);
			}
		}
	}

	/**
	 * Asks InstallerInstanceOther for the servers already holding a TCP instance installation and
	 * adds one network component per server, forced to UNINSTALL. An empty list adds nothing.
	 * These entries are later found and upgraded to EDIT by updateInstallEditNetworkAgents when
	 * the user still lists the server.
	 */
	private void updateUninstallNetworkAgents(SetupProcess setupProcess, ComponentsInstallations componentsInstallations) throws PssInternalException {
		SetupProcessTierOther setupProcessAppTierOther = (SetupProcessTierOther) setupProcess;
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		// Read all the servers that need to be uninstalled (from installer).
		LinkedList<String> remoteTcpServerslist = new InstallerInstanceOther(setupProcessAppTierOther).getInstallationsForTcpInstance();
		// We have to uninstall the listen tcp servers.
		for (String server : remoteTcpServerslist) {
			// Each name from the installer is resolved to its DbServer through the process's
			// proxy, so the component is tied to that remote server.
			DbServer dbServer = DbServer.loadByProxyAndName(setupProcess.getProxy(), server, true, true);
			ComponentInstallation componentInstallation = factory.produceOptionalCollector(setupProcess, new ComponentInstallationTypeInsightNetwork(), true, dbServer);
			// The mode is set after production, overriding whatever mode the factory assigned.
			componentInstallation.setMode(FactorySetupMode.UNINSTALL);
			componentsInstallations.addComponentInstallation(componentInstallation);
		}
	}

	/**
	 * Go through the user's parameters in edit/install mode. Maybe we should install or edit a few insight network products on other servers
	 *
	 * @param setupProcess
	 * @param componentsInstallations
	 * @throws PssInternalException
	 */
	private void updateInstallEditNetworkAgents(SetupProcess setupProcess, ComponentsInstallations componentsInstallations) throws PssInternalException {
		// Runs only after updateUninstallNetworkAgents, because the lookup below depends on the
		// UNINSTALL entries it added.
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		// When the complex parameter is absent the method returns at once, so every remote agent
		// queued earlier stays marked for uninstall.
		ComplexParameter parameter = (ComplexParameter) setupProcess.getParameters().getParameter("other-remote-servers", false);
		if(null == parameter){
			//no parameter given
			return;
		}
		// The parameter is turned into its UI XML form; each child element is one table row whose
		// "remote-server" child text names a server.
		Element servers = parameter.toUiXmlFormat();
		List<Element> rows = XmlUtility.getChildren(servers);
		for (Element serverElement : rows) {
			String server = serverElement.getChildText("remote-server");
			// This load passes false as the third flag, unlike the uninstall path, which passes
			// true.
			DbServer dbServer = DbServer.loadByProxyAndName(setupProcess.getProxy(), server, false, true);
			ComponentInstallation componentInstallation = factory.produceOptionalCollector(setupProcess, new ComponentInstallationTypeInsightNetwork(), true, dbServer);
			// Check if we have a matching installation
			ComponentInstallation existsInsightNetworkComponent = componentsInstallations.getComponentInstallation(componentInstallation);

			if (existsInsightNetworkComponent != null) { // Edit Insight network component
				// A server that is both installed and still listed is kept and edited instead of
				// being uninstalled.
				existsInsightNetworkComponent.setMode(FactorySetupMode.EDIT);
			} else { // install Insight network component
				// A newly listed server with no matching entry is installed.
				componentInstallation.setMode(FactorySetupMode.INSTALL);
				componentsInstallations.addComponentInstallation(componentInstallation);
			}
		}
	}

	/**
	 * Adds nothing when the network type reports no support for this process. OA tiers also honour
	 * "install-network" and bind the component to the instance's server, while other collector
	 * tiers use the factory overload without a server.
	 */
	private void getComponentsForAppTier(SetupProcess setupProcess, ComponentsInstallations componentsInstallations) throws PssInternalException {
		if (!RegisteredProductInsight.TYPE_NETWORK.isNetworkSupported(setupProcess)) {
			return;
		}
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		ComponentInstallation componentInstallation;
		if (setupProcess instanceof SetupProcessTierOa) {
			SetupProcessTierOa setupProcessAppTierOa = (SetupProcessTierOa) setupProcess;
			boolean installNetwork = setupProcessAppTierOa.getParameters().getParameterValueAsBoolean("install-network", true);
			if (!installNetwork) {
				return;
			}
			componentInstallation = factory.produceOptionalCollector(setupProcess, RegisteredProductInsight.TYPE_NETWORK,
					"install-network", setupProcessAppTierOa.getInstanceDbServer());
		} else {
			componentInstallation = factory.produceOptionalCollector(setupProcess, new ComponentInstallationTypeInsightNetwork(), "install-network");
		}
		componentsInstallations.addComponentInstallation(componentInstallation);
	}

	/**
	 * The framework contributes exactly one component, the Insight focal one. The factory is given
	 * the parameter naming the server machine and the install flag, and works out placement and
	 * inclusion from them.
	 */
	private void getComponentsForFramework(SetupProcess setupProcess, ComponentsInstallations componentsInstallations) throws PssInternalException {
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		ComponentInstallation componentInstallation = factory.produceOptionalUnique(setupProcess,
				RegisteredProductInsight.TYPE_FOCAL, "insight-server-machine-name",
				"install-insight");
		componentsInstallations.addComponentInstallation(componentInstallation);
	}

	/**
	 * Reports six fixed tier processes in this order, followed by one SDK tier per SDK technology
	 * when the static switch is on. For example, with the switch on and two SDK technologies,
	 * eight processes are reported.
	 */
	@Override
	public SetupProcesses reportSetupProcesses() throws PssInternalException {
		SetupProcesses setupProcesses = new SetupProcesses();
		setupProcesses.addSetupProcess(new SetupProcessTierTuxedo());
		setupProcesses.addSetupProcess(new SetupProcessTierOs());
		setupProcesses.addSetupProcess(new SetupProcessTierOsRemote());
		setupProcesses.addSetupProcess(new SetupProcessTierMq());
		setupProcesses.addSetupProcess(new SetupProcessTierOther());
		setupProcesses.addSetupProcess(new SetupProcessTierVmware());
		// m_loadSdkTechnologies is a static switch on RegisteredProductInsight, so its value at
		// call time decides whether any SDK tiers appear.
		if (RegisteredProductInsight.m_loadSdkTechnologies) {
			addSdkSetupProcesses(setupProcesses);
		}
		return setupProcesses;
	}

	private void addSdkSetupProcesses(SetupProcesses setupProcesses) throws PssInternalException {
		// One SetupProcessTierSdk is built per technology code, in the order getAll returns them.
		for (TechnologyCode technologyCode : RegisteredProductInsight.getSdkTechnologies().getAll()) {
			setupProcesses.addSetupProcess(new SetupProcessTierSdk(technologyCode));
		}
	}

	/**
	 * The checks are separate ifs. An in-depth focal process may get the schema installer, and any
	 * SetupProcessTier gets the instance connection installer.
	 */
	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
		Installers installers = new Installers();
		if (setupProcess instanceof SetupProcessIndepthFocal) {
			addInstallersForIndepth(setupProcess, componentInstallation, installers);
		}
		if (setupProcess instanceof SetupProcessTier) {
			installers.addInstaller(new InstallerInstanceConnectionInsight(setupProcess));
		}
		return installers;
	}

	/**
	 * Adds the schema installer only when three gates pass in order. The component must have the
	 * FOCAL installation code, an Insight focal installation record must exist for the proxy, and
	 * the focal product must be on the supported list. Failing any gate leaves the installers
	 * unchanged.
	 */
	private void addInstallersForIndepth(SetupProcess setupProcess, ComponentInstallation componentInstallation, Installers installers) throws PssInternalException {
		if (!componentInstallation.getComponentInstallationType().getInstallationCode().equals(InstallationCode.FOCAL)) {
			return;
		}
		// The cast is sound only because the caller checked instanceof SetupProcessIndepthFocal
		// before calling this method.
		SetupProcessIndepthFocal setupProcessFocal = (SetupProcessIndepthFocal) setupProcess;
		// A null result means Insight's focal component is not installed, so there is no schema to
		// extend for the in-depth product.
		if (DbInstallation.loadByComponentInstallationType(setupProcess.getProxy(), RegisteredProductInsight.TYPE_FOCAL, false, false) == null) {
			return;
		}
		ProductCode focalProductCode = setupProcessFocal.getFocalProductCode();
		if (!isInsightSupported(focalProductCode)) {
			return;
		}
		installers.addInstaller(new InstallerInsightSchemaForIndepth(setupProcess, componentInstallation, focalProductCode));

	}

	/**
	 * Fixed allow-list of six focal products: SQL Server, Oracle, Web, SAP, .NET and J2EE. Any
	 * other code returns false. The argument must be non-null, because equals is called on it.
	 */
	public static boolean isInsightSupported(ProductCode focalProductCode) {
		if (focalProductCode.equals(RegisteredProductSqlServer.PRODUCT_CODE)) {
			return true;
		}
		if (focalProductCode.equals(RegisteredProductOracle.PRODUCT_CODE)) {
			return true;
		}
		if (focalProductCode.equals(RegisteredProductWeb.PRODUCT_CODE)) {
			return true;
		}
		if (focalProductCode.equals(RegisteredProductSap.PRODUCT_CODE)) {
			return true;
		}
		if (focalProductCode.equals(RegisteredProductDotNet.PRODUCT_CODE)) {
			return true;
		}
		if (focalProductCode.equals(RegisteredProductJ2ee.PRODUCT_CODE)) {
			return true;
		}
		return false;
	}

	/**
	 * Entries are added in the order they should be collected. The framework gets four focal
	 * entries plus the server entries tied to "insight-server-machine-name" and "install-insight".
	 * Collector tiers with network support get five network entries, and OA tiers get eleven OA
	 * entries.
	 */
	@Override
	public CollectionEntries getCollectionEntries(SetupProcess setupProcess) throws PssInternalException {
		CollectionEntries collectionEntries = new CollectionEntries();

		if (setupProcess instanceof SetupProcessFramework) {
			collectionEntries.addEntry(new EntryInsightFocalInstall(setupProcess));
			collectionEntries.addEntry(new EntryInsightFocalServer(setupProcess));
			collectionEntries.addEntry(new EntryInsightFocalRequiredComponents(setupProcess));
			collectionEntries.addEntry(new EntryInsightFocalSupportMatrix(setupProcess));
			collectionEntries.addEntries(SetupProcessServer.getCollectionEntries(setupProcess, "insight-server-machine-name", "install-insight"));
		}
		if (setupProcess instanceof SetupProcessTierWithCollector) {
			if (RegisteredProductInsight.TYPE_NETWORK.isNetworkSupported(setupProcess)) {
				collectionEntries.addEntry(new EntryInsightNetworkPortsSyntax(setupProcess));
				collectionEntries.addEntry(new EntryInsightNetworkPortsValidate(setupProcess));
				collectionEntries.addEntry(new EntryInsightNetworkAddonValidate(setupProcess));
				EntryInsightNetworkAddon networkAddonDetect = new EntryInsightNetworkAddon(setupProcess);
				collectionEntries.addEntry(networkAddonDetect);
				EntryInsightNetworkPortsDetect networkPortsDetect = new EntryInsightNetworkPortsDetect(setupProcess);
				// Declares that port detection depends on add-on detection, so the dependency is
				// registered before the entry is added.
				networkPortsDetect.addDependency(networkAddonDetect);
				collectionEntries.addEntry(networkPortsDetect);
			}
		}
		if (setupProcess instanceof SetupProcessTierOa) {
			collectionEntries.addEntry(new EntryInsightOaRealInstance(setupProcess));
			collectionEntries.addEntry(new EntryInsightOaFormMode(setupProcess));
			collectionEntries.addEntry(new EntryInsightOaFormModeVerify(setupProcess));
			collectionEntries.addEntry(new EntryInsightOaInstallInsight(setupProcess));
			collectionEntries.addEntry(new EntryInsightOaInstallInsightVerify(setupProcess));
			collectionEntries.addEntry(new EntryInsightOaJ2eeInstance(setupProcess));
			collectionEntries.addEntry(new EntryInsightOaJ2eeInstanceVerify(setupProcess));
			collectionEntries.addEntry(new EntryInsightOaInstanceName(setupProcess));
			collectionEntries.addEntry(new EntryOaInstanceNameValidate(setupProcess));
			collectionEntries.addEntry(new EntryInsightOaRealInstanceVerify(setupProcess));
			collectionEntries.addEntry(new EntryInsightOaInstanceNameSet(setupProcess));
		}
		return collectionEntries;
	}

	/**
	 * Fills the process parameters from what is already installed. The framework loads server and
	 * existence parameters for the focal type. Collector tiers with network support load whether
	 * the network component exists, scoped to the instance's server on OA tiers, and read its
	 * registry values only when it exists. The OA registry load at the end runs for every OA tier,
	 * whether or not network is supported.
	 */
	@Override
	public void loadParameters(SetupProcess setupProcess, LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException {
		if (setupProcess instanceof SetupProcessFramework) {
			new ParametersLoader(setupProcess).loadServerAndExistParameter(RegisteredProductInsight.TYPE_FOCAL, "install-insight",
					"insight-server-machine-name",loadPasswords,blockByServerVersion);
		}
		if (setupProcess instanceof SetupProcessTierWithCollector) {
			SetupProcessTierWithCollector setupProcessAppTier = (SetupProcessTierWithCollector) setupProcess;
			if (RegisteredProductInsight.TYPE_NETWORK.isNetworkSupported(setupProcess)) {
				boolean networkInstalled = false;
				if (setupProcess instanceof SetupProcessTierOa) {
					networkInstalled = new ParametersLoader(setupProcess).loadExistParameter(RegisteredProductInsight.TYPE_NETWORK,
							"install-network", setupProcessAppTier.getInstanceDbServer());
				} else {
					networkInstalled = new ParametersLoader(setupProcess).loadExistParameter(RegisteredProductInsight.TYPE_NETWORK,
							"install-network");
				}
				// Registry values are read only for an installed network component; otherwise its
				// parameters keep whatever values they already had.
				if (networkInstalled) {
					RegisteredProductInsight.TYPE_NETWORK.registryLoad(setupProcess, setupProcessAppTier.getInstanceDbServer());
				}
				// check insight installed in instance level
				if (setupProcess instanceof SetupProcessTierOa) {
					// This overwrites "install-insight" with the real installation state of the
					// instance. It happens only when network is supported, so on other OA tiers
					// the parameter is left as it was.
					setupProcess.getParameters().setParameter("install-insight", isIsoaInstalled(setupProcess));
				}
			}
		}
		if (setupProcess instanceof SetupProcessTierOa) {
			new ComponentInstallationTypeInsightOa().registryLoad(setupProcess);
		}
	}

	/**
	 * Resolves the instance from the "instance-server-machine-name" and "instance-name"
	 * parameters, first to its DbServer and then to the OA-technology DbInstance. It returns true
	 * when that instance has at least one Insight OA installation, so a count of 0 gives false and
	 * 2 gives true.
	 */
	private boolean isIsoaInstalled(SetupProcess setupProcess) throws PssInternalException {
		Parameters parameters = setupProcess.getParameters();
		DbProxy proxy = setupProcess.getProxy();
		String instanceServerMachineName = parameters.getParameterValue("instance-server-machine-name", true);
		DbServer dbServer = DbServer.loadByProxyAndName(proxy, instanceServerMachineName, true, true);
		String instanceName = parameters.getParameterValue("instance-name", true);
		DbInstance dbinstance = DbInstance.loadByServerTechnologyAndName(dbServer, RegisteredProductOracle.TECHNOLOGY_OA, instanceName, true, true);
		// Check whether insight is installed on this instance
		int size = dbinstance.getInstanceInstallations(true).filterByComponentType(RegisteredProductInsight.TYPE_OA).size();
		if (size == 0) {
			return false;
		}
		return true;
	}

}

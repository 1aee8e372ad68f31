/*
 * Describes one Insight installation type for an installation code the caller supplies, so a
 * single class serves many such codes. getInstallers builds the installer list from the technology
 * of the component's installation code. It adds an agent-control installer only when that
 * technology reports isArmTechnology. registryAdd writes technology defaults for the server, while
 * the other registry hooks do nothing and the server check accepts everything.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.insight.setup.components.InsightRegistryDefaults;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.files.PackagesSpecifierInsightAgent;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInsightSdk;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInsightSdkPlugIn;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInstanceSdk;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeInsightSdk extends ComponentInstallationTypeCollector {

	/**
	 * The product code is fixed for Insight, so only the installation code varies between
	 * instances of this type.
	 */
	public ComponentInstallationTypeInsightSdk(InstallationCode sdkCode) {

		super(RegisteredProductInsight.PRODUCT_CODE, sdkCode);
	}

	@Override
	public void registryAddPerInstance(SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance)
			throws PssInternalException {

	}

	@Override
	public void registryRemovePerInstance(SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance)
			throws PssInternalException {
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {

		return new PackagesSpecifierInsightAgent();
	}

	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation componentInstallation)
			throws PssInternalException {

		// The cast needs the installation code's technology to be a TechnologyCodeSdk. Any other
		// TechnologyCode subclass throws ClassCastException here, before any installer is built.
		TechnologyCodeSdk technologyCodeSdk = (TechnologyCodeSdk) componentInstallation.getComponentInstallationType()
				.getInstallationCode().getTechnologyCode();

		// Installers are added in this order: plug-in, then Insight, then instance. With an ARM
		// technology the list holds four entries, otherwise three.
		Installers installers = new Installers();
		installers.addInstaller(new InstallerInsightSdkPlugIn(setupProcess, componentInstallation));
		installers.addInstaller(new InstallerInsightSdk(setupProcess, componentInstallation));
		installers.addInstaller(new InstallerInstanceSdk(setupProcess, technologyCodeSdk));
		if (technologyCodeSdk.isArmTechnology()) {
			installers.addInstaller(new AgentControl(setupProcess, componentInstallation, true));
		}
		return installers;
	}

	@Override
	public boolean isServerValid(DbServer dbServer) throws PssInternalException {

		// Every server is accepted, so this type sets no limit on where it is installed.
		return true;
	}

	@Override
	public void registryAdd(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {

		InsightRegistryDefaults insightRegistryDefaults = new InsightRegistryDefaults(dbServer);
		// Defaults come from the technology of this type's own installation code, not from a
		// component passed in.
		insightRegistryDefaults.setTechnologyDefaults(getInstallationCode().getTechnologyCode());
	}

	@Override
	public void registryRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {

	}
}

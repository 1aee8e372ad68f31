/*
 * Setup handler for the alerts focal product, which answers the setup framework differently for
 * each process type. For framework processes it offers optional focal and SNMP components tied to
 * the "alerts-server-machine-name" and "install-alerts" parameters. It also collects the install,
 * server, required-components and support-matrix entries and loads the server and existence
 * parameters. For tier processes it supplies connection installers and the customized-alerts
 * entries. Other process types get empty collections, null, or no action.
 */
package com.sydalia.alerts.setup.components;

import com.sydalia.alerts.setup.components.entries.apptier.EntryAlertsAppTierCustomized;
import com.sydalia.alerts.setup.components.entries.apptier.EntryAlertsAppTierCustomizedValidate;
import com.sydalia.alerts.setup.components.entries.framework.EntryAlertsFocalInstall;
import com.sydalia.alerts.setup.components.entries.framework.EntryAlertsFocalRequiredComponents;
import com.sydalia.alerts.setup.components.entries.framework.EntryAlertsFocalServer;
import com.sydalia.alerts.setup.components.entries.framework.EntryAlertsFocalSupportMatrix;
import com.sydalia.alerts.setup.components.files.PackagesSpecifierAlertsFocalForI3fp;
import com.sydalia.alerts.setup.components.installers.InstallerInstanceConnectionAlerts;
import com.sydalia.alerts.setup.components.installers.InstallerInstanceConnectionAlertsCustomized;
import com.sydalia.infra.files.core.PackagesSpecifier;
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
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOther;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductSetupHandlerAlertsFocal extends ProductSetupHandler {

	public ProductSetupHandlerAlertsFocal()
	{
	}
	@Override
	public ComponentsInstallations getComponents(SetupProcess process) throws PssInternalException {
		// Stays empty for non-framework processes, so callers receive an empty collection rather
		// than null.
		ComponentsInstallations installations = new ComponentsInstallations();
		if (process instanceof SetupProcessFramework)
		{
			FactoryComponentInstallation factory = new FactoryComponentInstallation();
			ComponentInstallation installation;
			// Both the focal and SNMP components are produced from the same server and install
			// parameters, so they are offered or omitted together.
			installation = factory.produceOptionalUnique(process, RegisteredProductAlertsFocal.TYPE_FOCAL, "alerts-server-machine-name", "install-alerts");
			installations.addComponentInstallation(installation);
			
			installation = factory.produceOptionalUnique(process, RegisteredProductAlertsFocal.TYPE_SNMP, "alerts-server-machine-name", "install-alerts");
			installations.addComponentInstallation(installation);
		}
		return installations;
	}

	@Override
	public Installers getInstallers(SetupProcess process,
			ComponentInstallation installation) throws PssInternalException {

		// Only tier processes get installers. Every other process gets null here, whereas
		// getComponents returns an empty collection.
		if (process instanceof SetupProcessTier)
		{
			Installers installers = new Installers();
			installers.addInstaller(new InstallerInstanceConnectionAlerts(process));
			
			// The customized connection installer is added for collector-based tiers, and for
			// other tiers only where isAlertsPointSupported holds.
			if (process instanceof SetupProcessTierWithCollector || (SetupProcessTierOther.isAlertsPointSupported(process)))
				installers.addInstaller(new InstallerInstanceConnectionAlertsCustomized(process));
			
			return installers;
		}
		return null;
	}

	@Override
	public CollectionEntries getCollectionEntries(SetupProcess process)
			throws PssInternalException {
		CollectionEntries entries = new CollectionEntries();
		if (process instanceof SetupProcessFramework)
		{
			entries.addEntry(new EntryAlertsFocalInstall(process));
			entries.addEntry(new EntryAlertsFocalServer(process));
			entries.addEntry(new EntryAlertsFocalRequiredComponents(process));
			entries.addEntry(new EntryAlertsFocalSupportMatrix(process));
			// The server entries use the same parameter names as getComponents and loadParameters,
			// so the three places must stay in step.
			entries.addEntries(SetupProcessServer.getCollectionEntries(process, "alerts-server-machine-name", "install-alerts"));
		}
		else if (process instanceof SetupProcessTier)
		{
			// Tier processes get the customized-alerts entries and their validation entry instead
			// of the framework entries.
			entries.addEntry(new EntryAlertsAppTierCustomized(process));
			entries.addEntry(new EntryAlertsAppTierCustomizedValidate(process));
		}

		return entries;
	}

	@Override
	public void loadParameters(SetupProcess process, LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException {
		// load the server and existence parameters for alerts
		if (process instanceof SetupProcessFramework)
			new ParametersLoader(process).loadServerAndExistParameter(RegisteredProductAlertsFocal.TYPE_FOCAL, "install-alerts", "alerts-server-machine-name", loadPasswords, blockByServerVersion);
	}

	@Override
	public SetupProcesses reportSetupProcesses() throws PssInternalException {
		// This product reports no setup processes of its own.
		return null;
	}

	@Override
	public PackagesSpecifier getFilesHandler(ComponentInstallation installation)
			throws PssInternalException {
		// Only installations of the infrastructure focal type get a package specifier; every other
		// type gets null.
		if (installation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL))
			return new PackagesSpecifierAlertsFocalForI3fp();
		return null;
	}
}

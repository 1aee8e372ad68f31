/*
 * Supplies the SAP product's setup pieces to the generic setup framework. getInstallers returns
 * installers only for a tier SAP process that installs the collector type. getFilesHandler maps
 * the infrastructure BA and focal types to SAP package specifiers, and reportSetupProcesses lists
 * the focal and tier processes. loadParameters does nothing, and getCollectionEntries and
 * getComponents return null.
 */
package com.sydalia.sap.setup.components;

import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstanceRemoteServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.sap.setup.components.files.PackagesSpecifierSapForBa;
import com.sydalia.sap.setup.components.files.PackagesSpecifierSapForI3fp;
import com.sydalia.sap.setup.components.installers.InstallerInstanceSap;
import com.sydalia.sap.setup.components.installers.InstallerSapCollectorPerInstance;
import com.sydalia.sap.setup.components.processes.SetupProcessFocalSap;
import com.sydalia.sap.setup.components.processes.SetupProcessTierSap;
import com.sydalia.sap.setup.components.types.ComponentInstallationTypeSapCollector;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductSetupHandlerSap extends ProductSetupHandler {

	// ---------------------------------------------------------
	// Constructors.
	// ---------------------------------------------------------

	/*
	 * Constructor
	 */
	public ProductSetupHandlerSap() {
		super();
	}

	// ---------------------------------------------------------
	// Operations.
	// ---------------------------------------------------------

	@Override
	public void loadParameters(SetupProcess setupProcess, LoadPasswords loadPasswords, boolean blockByServerVersion)
			throws PssInternalException {
	}

	@Override
	public CollectionEntries getCollectionEntries(SetupProcess setupProcess) throws PssInternalException {
		// Returns null for every process, so this product supplies no collection entries.
		return null;
	}

	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation componentInstallation)
			throws PssInternalException {

		// Stays null for any process or component type other than the tier/collector pair, so
		// callers must handle a null result.
		Installers installers = null;

		if (setupProcess instanceof SetupProcessTierSap) {
			if (componentInstallation.getComponentInstallationType() instanceof ComponentInstallationTypeSapCollector) {

				installers = new Installers();

				// The installers are added in this order: remote server, SAP instance, then the
				// per-instance collector, which also receives the component installation.
				installers.addInstaller(new InstallerInstanceRemoteServer(setupProcess));
				installers.addInstaller(new InstallerInstanceSap(setupProcess));
				installers.addInstaller(new InstallerSapCollectorPerInstance(setupProcess, componentInstallation));
			}
		}

		return installers;
	}

	@Override
	public PackagesSpecifier getFilesHandler(ComponentInstallation componentInstallation)
			throws PssInternalException {

		// Compares the type with equals against the infrastructure BA and focal types; any other
		// type, including the SAP collector type, yields null.
		if (componentInstallation.getComponentInstallationType()
				.equals(RegisteredProductInfrastructure.TYPE_BA)) {
			return new PackagesSpecifierSapForBa();
		} else if (componentInstallation.getComponentInstallationType()
				.equals(RegisteredProductInfrastructure.TYPE_FOCAL)) {
			return new PackagesSpecifierSapForI3fp();
		}

		return null;
	}

	@Override
	public SetupProcesses reportSetupProcesses()
			throws PssInternalException {

		// Focal is added before tier, and a new collection is built on each call.
		SetupProcesses setupProcesses = new SetupProcesses();

		// Focal.
		setupProcesses.addSetupProcess(new SetupProcessFocalSap());

		// Tier.
		setupProcesses.addSetupProcess(new SetupProcessTierSap());

		return setupProcesses;
	}

	@Override
	public ComponentsInstallations getComponents(SetupProcess setupProcess)
			throws PssInternalException {

		// Returns null for every process.
		return null;
	}
}

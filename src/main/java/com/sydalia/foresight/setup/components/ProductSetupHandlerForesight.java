/*
 * Plugs Foresight into the setup framework. The process-based hooks act only when the process is a
 * SetupProcessFramework; otherwise they return an empty collection or do nothing. For such a
 * process, the handler declares the Foresight component, adds the install and server collection
 * entries, and loads parameters. All three are keyed by the same two names,
 * "foresight-server-machine-name" and "install-foresight", so these strings must stay in step
 * across getComponents, getCollectionEntries and loadParameters. Package specifiers are chosen by
 * the infrastructure component type. The installer and setup-process hooks return null.
 */
package com.sydalia.foresight.setup.components;

import com.sydalia.foresight.setup.components.entries.EntryForesightFocalRequiredComponents;
import com.sydalia.foresight.setup.components.entries.EntryForesightInstall;
import com.sydalia.foresight.setup.components.entries.EntryForesightServer;
import com.sydalia.foresight.setup.components.entries.EntryForesightSupportMatrix;
import com.sydalia.foresight.setup.components.files.PackagesSpecifierForesightForBa;
import com.sydalia.foresight.setup.components.files.PackagesSpecifierForesightForI3fp;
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
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductSetupHandlerForesight extends ProductSetupHandler {

    @Override
	public ComponentsInstallations getComponents(SetupProcess process) throws PssInternalException {
		ComponentsInstallations installations = new ComponentsInstallations();
		
		if (process instanceof SetupProcessFramework){
			ComponentInstallation installation;
			FactoryComponentInstallation factory = new FactoryComponentInstallation();
			// The component is produced from the machine-name and install keys, which are the same
			// keys used by the collection entries and by parameter loading.
			installation = factory.produceOptionalUnique(process,RegisteredProductForesight.TYPE_FOCAL,"foresight-server-machine-name","install-foresight");
			installations.addComponentInstallation(installation);	
		}
		return installations;
	}
	
	
	@Override
	public PackagesSpecifier getFilesHandler(ComponentInstallation installation) throws PssInternalException {
		// Matched against the infrastructure's BA and FOCAL types, not the Foresight type. Any
		// other type falls through to null, so the caller receives no specifier.
		if (installation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_BA)){
			return new PackagesSpecifierForesightForBa();
		}
		if (installation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL)){
			return new PackagesSpecifierForesightForI3fp();
		}
		return null;
	}

	@Override
	public Installers getInstallers(SetupProcess process,ComponentInstallation installation) throws PssInternalException {
		// No installers are supplied for any process or installation.
		return null;
	}

	@Override
	public SetupProcesses reportSetupProcesses() throws PssInternalException {
		return null;
	}

	@Override
	public CollectionEntries getCollectionEntries(SetupProcess process) throws PssInternalException {
		CollectionEntries entries = new CollectionEntries();
		if (process instanceof SetupProcessFramework){
			// Entries are added in this order, followed by the server entries built from the
			// shared keys.
			entries.addEntry(new EntryForesightInstall(process));
			entries.addEntry(new EntryForesightServer(process));
			entries.addEntry(new EntryForesightFocalRequiredComponents(process));
			
			entries.addEntry(new EntryForesightSupportMatrix(process));
		    entries.addEntries(SetupProcessServer.getCollectionEntries(process,"foresight-server-machine-name","install-foresight"));
		}
		return entries;
	}


	@Override
	public void loadParameters(SetupProcess process,LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException {
		
		if (process instanceof SetupProcessFramework){
		    // Loads the server and install parameters for the Foresight component, passing the
		    // password and version-blocking options through unchanged.
		    new ParametersLoader(process).loadServerAndExistParameter(RegisteredProductForesight.TYPE_FOCAL,"install-foresight","foresight-server-machine-name", loadPasswords, blockByServerVersion);
		}
	}
	
}

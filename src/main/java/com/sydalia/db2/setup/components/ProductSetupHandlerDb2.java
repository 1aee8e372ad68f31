/*
 * Supplies the DB2 product's setup hooks to the generic setup framework: it picks a packages
 * specifier from a component installation's type, and it reports the two DB2 setup processes,
 * focal and tier. The other hooks return null or do nothing, so this handler supplies no component
 * list, installers, collection entries or parameter loading of its own.
 */
package com.sydalia.db2.setup.components;

import com.sydalia.db2.setup.components.files.PackagesSpecifierDb2ForBa;
import com.sydalia.db2.setup.components.files.PackagesSpecifierDb2ForI3fp;
import com.sydalia.db2.setup.components.processes.SetupProcessFocalDb2;
import com.sydalia.db2.setup.components.processes.SetupProcessTierDb2;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductSetupHandlerDb2 extends ProductSetupHandler 
{

	@Override
	public PackagesSpecifier getFilesHandler(ComponentInstallation installation) throws PssInternalException
	{
		// Types are compared with equals against the shared infrastructure constants, not the
		// DB2-specific ones in RegisteredProductDb2; a BA installation gets the BA package
		// specifier.
		if (installation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_BA))
		{
			return new PackagesSpecifierDb2ForBa();
		}
		
		// A focal installation gets the I3fp specifier. Any other type, such as the DB2 collector
		// type, falls through to null, so callers must handle a null specifier.
		if (installation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL))
		{
			return new PackagesSpecifierDb2ForI3fp();
		}

		return null;
	}

	@Override
	public ComponentsInstallations getComponents(SetupProcess process) throws PssInternalException 
	{
		return null;
	}
	
	@Override
	public SetupProcesses reportSetupProcesses() throws PssInternalException 
	{
		// Each call builds a fresh collection holding one new focal process and one new tier
		// process, added in that order.
		SetupProcesses processes = new SetupProcesses();
		
		processes.addSetupProcess(new SetupProcessFocalDb2());
		processes.addSetupProcess(new SetupProcessTierDb2());
		
		return processes;
	}

	@Override
	public void loadParameters(SetupProcess process,LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException 
	{

	}

	@Override
	public Installers getInstallers(SetupProcess process,ComponentInstallation installation) throws PssInternalException {
		
		return null;
	}

	@Override
	public CollectionEntries getCollectionEntries(SetupProcess process)	throws PssInternalException 
	{
		return null;
	}

}

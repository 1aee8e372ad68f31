/*
 * Supplies the storage product's setup behaviour. It maps a component installation's type to a
 * file package specifier and reports one setup process, the tier storage mapping. Component,
 * installer and collection-entry lookups return null, and parameter loading does nothing, so
 * storage setup depends only on those two answers.
 */
package com.sydalia.storage.setup.components;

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
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.storage.setup.components.files.PackagesSpecifierStorageForBa;
import com.sydalia.storage.setup.components.files.PackagesSpecifierStorageForFocal;
import com.sydalia.storage.setup.components.files.PackagesSpecifierStorageForI3fp;
import com.sydalia.storage.setup.components.processes.SetupProcessTierStorageMapping;

public class ProductSetupHandlerStorage extends ProductSetupHandler
{

	@Override
	public PackagesSpecifier getFilesHandler(ComponentInstallation p_componentInstallation)	throws PssInternalException
	{
		// The checks run in order and the first match wins. Infrastructure BA gets the BA
		// specifier, infrastructure focal gets the I3fp one, and SQL Server or Oracle focal share
		// the focal one.
		if (p_componentInstallation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_BA))
		{
			return new PackagesSpecifierStorageForBa();
		}
		
		if (p_componentInstallation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL))
		{
			return new PackagesSpecifierStorageForI3fp();
		}
		
		if (p_componentInstallation.getComponentInstallationType().equals(RegisteredProductSqlServer.TYPE_FOCAL) ||
			p_componentInstallation.getComponentInstallationType().equals(RegisteredProductOracle.TYPE_FOCAL)
			)
		{
			return new PackagesSpecifierStorageForFocal();
		}
		
		// Any other installation type has no storage file handler, so callers receive null and
		// must handle it.
		return null;
	}

	@Override
	public ComponentsInstallations getComponents(SetupProcess setupProcess) throws PssInternalException
	{
		// No component installations are reported, whatever the setup process.
		return null;
	}

	@Override
	public SetupProcesses reportSetupProcesses() throws PssInternalException
	{
		SetupProcesses l_processes = new SetupProcesses();
		// A new collection is built on each call, and it holds only the tier storage mapping
		// process.
		l_processes.addSetupProcess(new SetupProcessTierStorageMapping());
		return l_processes;
	}

	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation p_componentInstallation) throws PssInternalException
	{
		// No installers are provided, whatever the process or component.
		return null;
	}

	/**
	 * Loads nothing; the process, the password loader and the server-version flag are all ignored.
	 */
	@Override
	public void loadParameters(SetupProcess p_setupProcess, LoadPasswords p_loadPasswords, boolean p_blockByServerVersion)
                throws PssInternalException
	{

	}

	@Override
	public CollectionEntries getCollectionEntries(SetupProcess p_process) throws PssInternalException
	{
		// Returns null, so storage adds no collection entries for any process.
		return null;
	}

}

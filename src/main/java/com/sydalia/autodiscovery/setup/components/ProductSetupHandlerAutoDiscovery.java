/*
 * Setup handler for the auto-discovery product that provides nothing to the setup framework. Every
 * override returns null, and loadParameters does nothing. Callers get no components, installers,
 * file specifier, processes or collection entries from it.
 */
package com.sydalia.autodiscovery.setup.components;

import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductSetupHandlerAutoDiscovery extends ProductSetupHandler{

	@Override
	public ComponentsInstallations getComponents(SetupProcess setupProcess) throws PssInternalException
	{
		return null;
	}

	@Override
	public void loadParameters(SetupProcess setupProcess, LoadPasswords loadPasswords, boolean isOnEdit) throws PssInternalException
	{
		// Loads no parameters, whatever the setup process, passwords or edit flag are.
		return;
	}

	@Override
	public PackagesSpecifier getFilesHandler(ComponentInstallation componentsInstallation) throws PssInternalException
	{
		return null;
	}

	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation componentsInstallation) throws PssInternalException
	{
		return null;
	}

	@Override
	public SetupProcesses reportSetupProcesses() throws PssInternalException
	{
		return null;
	}

	@Override
	public CollectionEntries getCollectionEntries(SetupProcess setupProcess) throws PssInternalException
	{
		return null;
	}

}

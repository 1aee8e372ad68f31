/*
 * Defines what each product contributes to a setup: the files to ship for a component
 * installation, the components and installers a process needs, the processes the product offers,
 * the entries to collect, and its parameter loading. ProductsSetupHandlers calls these methods
 * across all registered products and merges the non-null results.
 */
package com.sydalia.infra.setup.core.product;

import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class ProductSetupHandler
{
	public abstract PackagesSpecifier getFilesHandler(ComponentInstallation componentInstallation) throws PssInternalException;

	public abstract ComponentsInstallations getComponents(SetupProcess setupProcess) throws PssInternalException;

	/**
	 * The returned processes have their classes registered by name when the handler is added; a
	 * null result means the product offers none.
	 */
	public abstract SetupProcesses reportSetupProcesses() throws PssInternalException;

	public abstract Installers getInstallers(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException;

	public abstract CollectionEntries getCollectionEntries(SetupProcess setupProcess) throws PssInternalException;

	public abstract void loadParameters(SetupProcess setupProcess, LoadPasswords guiCollectionState, boolean resource) throws PssInternalException;
	
}

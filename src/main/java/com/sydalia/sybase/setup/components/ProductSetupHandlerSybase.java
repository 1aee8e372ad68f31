/*
 * Gives the setup framework this product's installation behaviour. It picks, from a component's
 * installation type, the packages specifier that lists that component's files. It also reports the
 * three setup processes the product offers. RegisteredProductSybase.getSetupHandler creates a new
 * instance on each call, and the class has no fields, so instances share no state.
 */
package com.sydalia.sybase.setup.components;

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
import com.sydalia.sybase.setup.components.files.PackagesSpecifierSybaseForBa;
import com.sydalia.sybase.setup.components.files.PackagesSpecifierSybaseForI3fp;
import com.sydalia.sybase.setup.components.processes.SetupProcessFocalSybase;
import com.sydalia.sybase.setup.components.processes.SetupProcessTierReplication;
import com.sydalia.sybase.setup.components.processes.SetupProcessTierSybase;

public class ProductSetupHandlerSybase extends ProductSetupHandler
{
	public ProductSetupHandlerSybase() 
	{
	}

	@Override
	public void loadParameters(SetupProcess setupProcess, LoadPasswords loadPasswords, boolean collapseWhileLoadPasswordsEnabled) throws PssInternalException
	{
	}

	@Override
	public CollectionEntries getCollectionEntries(SetupProcess setupProcess) throws PssInternalException
	{
		return null;
	}
	
	@Override
	public ComponentsInstallations getComponents (SetupProcess process) throws PssInternalException
	{
		return null;
	}
	
	/**
	 * The specifier is chosen by comparing the component's type with the infrastructure's shared
	 * type constants through equals, so getComponentInstallationType must not return null here. A
	 * TYPE_BA component gets PackagesSpecifierSybaseForBa and a TYPE_FOCAL component gets
	 * PackagesSpecifierSybaseForI3fp. Any other type falls through to null, which callers must
	 * handle.
	 */
	@Override
	public PackagesSpecifier getFilesHandler (ComponentInstallation component) throws PssInternalException
	{ 
	
		if (component.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_BA))
		{
			return new PackagesSpecifierSybaseForBa ();
		}
		
		if (component.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL))
		{
			return new PackagesSpecifierSybaseForI3fp ();
		}
	
		return null;
	}
	@Override
	public Installers getInstallers (SetupProcess process, ComponentInstallation installation) throws PssInternalException
	{ 
		return null;

	}
	
	/**
	 * Both the collection and the process objects are created on each call, so a caller that
	 * changes the result does not affect later calls. Processes are added in the order focal,
	 * tier, replication.
	 */
	@Override
	public SetupProcesses reportSetupProcesses() throws PssInternalException
	{
		SetupProcesses processes = new SetupProcesses ();
		
		
		processes.addSetupProcess (new SetupProcessFocalSybase ());
		
		processes.addSetupProcess (new SetupProcessTierSybase ());
		
		processes.addSetupProcess (new SetupProcessTierReplication ());
		
		return processes;
		
	}
	
}

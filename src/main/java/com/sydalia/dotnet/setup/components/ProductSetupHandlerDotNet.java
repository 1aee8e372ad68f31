/*
 * Acts as this product's setup handler in the generic setup framework. It picks a packages
 * specifier for each component installation type and reports the two setup processes the product
 * supports, tier and remote. It has no fields, so the new instance that
 * RegisteredProductDotNet.getSetupHandler returns on each call carries no state between calls.
 */
package com.sydalia.dotnet.setup.components;

import com.sydalia.dotnet.setup.components.files.PackagesSpecifierDotNetForBa;
import com.sydalia.dotnet.setup.components.files.PackagesSpecifierDotNetForI3fp;
import com.sydalia.dotnet.setup.components.processes.SetupProcessTierDotNet;
import com.sydalia.dotnet.setup.components.processes.SetupProcessTierDotNetRemote;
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

public class ProductSetupHandlerDotNet extends ProductSetupHandler
{

	@Override
	public CollectionEntries getCollectionEntries(SetupProcess process) throws PssInternalException
	{
		return null;
	}

	@Override
	public void loadParameters(SetupProcess process, LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
	}

	@Override
	public ComponentsInstallations getComponents(SetupProcess setupProcess) throws PssInternalException
	{
		return null;
	}

	/**
	 * Picks the packages specifier by comparing the installation type with the infrastructure-wide
	 * type constants, not with this product's TYPE_COLLECTOR or TYPE_REMOTE. The BA check runs
	 * first, and a type that matches neither constant yields null.
	 */
	@Override
	public PackagesSpecifier getFilesHandler(ComponentInstallation compInstallation) throws PssInternalException
	{
		if (compInstallation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_BA))
			return new PackagesSpecifierDotNetForBa();

		if (compInstallation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL))
			return new PackagesSpecifierDotNetForI3fp();

		return null;
	}

	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation compInstallation) throws PssInternalException
	{
		return null;
	}

	@Override
	public SetupProcesses reportSetupProcesses() throws PssInternalException
	{
		// Builds a new collection on each call and adds the tier process before the remote one,
		// which fixes the order in which they are added.
		SetupProcesses setupProcesses = new SetupProcesses();
		setupProcesses.addSetupProcess(new SetupProcessTierDotNet());
		setupProcesses.addSetupProcess(new SetupProcessTierDotNetRemote());
		return setupProcesses;
	}
}

/*
 * Setup handler for the J2EE product. It picks a package specifier by component installation type
 * and adds the J2EE OA installer only for the OA tier paired with an Insight OA installation type.
 * It also reports the two J2EE setup processes, remote and local. It supplies no collection
 * entries or components of its own, returning null for both, and its parameter loading does
 * nothing.
 */
package com.sydalia.j2ee.setup.components;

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
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeInsightOa;
import com.sydalia.j2ee.setup.components.files.PackagesSpecifierJ2eeForBa;
import com.sydalia.j2ee.setup.components.files.PackagesSpecifierJ2eeForI3fp;
import com.sydalia.j2ee.setup.components.installers.InstallerJ2eeOa;
import com.sydalia.j2ee.setup.components.processes.SetupProcessTierJ2ee;
import com.sydalia.j2ee.setup.components.processes.SetupProcessTierJ2eeRemote;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductSetupHandlerJ2ee extends ProductSetupHandler
{

	@Override
	public CollectionEntries getCollectionEntries(SetupProcess scope) throws PssInternalException
	{
		return null;
	}

	@Override
	public ComponentsInstallations getComponents(SetupProcess scope) throws PssInternalException
	{
		return null;
	}

	@Override
	public PackagesSpecifier getFilesHandler(ComponentInstallation installation) throws PssInternalException
	{
		// BA installations get the BA package specifier and FOCAL ones the I3FP specifier; every
		// other installation type falls through to null, meaning no files handler.
		if (installation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_BA))
		{
			return new PackagesSpecifierJ2eeForBa();
		}
		else if (installation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL))
		{
			return new PackagesSpecifierJ2eeForI3fp();
		}

		return null;
	}

	@Override
	public Installers getInstallers(SetupProcess scope, ComponentInstallation installation) throws PssInternalException
	{
		Installers installers = new Installers();

		// Both conditions must hold; otherwise the returned Installers is empty rather than null.
		if (scope instanceof SetupProcessTierOa
				&& installation.getComponentInstallationType() instanceof ComponentInstallationTypeInsightOa)
		{
			installers.addInstaller(new InstallerJ2eeOa(scope, installation));
		}

		return installers;
	}

	@Override
	public SetupProcesses reportSetupProcesses() throws PssInternalException
	{
		SetupProcesses scopes = new SetupProcesses();

		// The remote J2EE tier is added first, then the local tier.
		scopes.addSetupProcess(new SetupProcessTierJ2eeRemote());
		scopes.addSetupProcess(new SetupProcessTierJ2ee());

		return scopes;
	}

	@Override
	public void loadParameters(SetupProcess scope, LoadPasswords loadPasswords, boolean blockByServerVersion)
			throws PssInternalException
	{

	}
}

/*
 * Supplies the setup hooks for the web product. It picks a packages specifier from a component's
 * installation type and lists the three web setup processes. Parameter loading does nothing here.
 * The collection-entry, component and installer lookups always return null, so callers of those
 * hooks must accept a missing result.
 */
package com.sydalia.web.setup.components;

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
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.files.PackagesSpecifierWebForBa;
import com.sydalia.web.setup.components.files.PackagesSpecifierWebForI3fp;
import com.sydalia.web.setup.components.files.PackagesSpecifierWebForPwFocal;
import com.sydalia.web.setup.components.processes.SetupProcessFocalWeb;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;
import com.sydalia.web.setup.components.processes.SetupProcessTierWebRemote;

public class ProductSetupHandlerWeb extends ProductSetupHandler {
	/**
	 * Intentionally empty: the web product takes no parameters or passwords at load time, whether
	 * or not the setup runs unattended.
	 */
	@Override
	public void loadParameters(SetupProcess setupProcess, LoadPasswords loadPasswords, boolean isUnattended)
			throws PssInternalException {
	}

	/**
	 * Compares the installation type by equals against three registered types in turn and returns
	 * a new specifier for the first match. Any other type, including the web product's own types,
	 * yields null.
	 */
	@Override
	public PackagesSpecifier getFilesHandler(ComponentInstallation componentInstallation) throws PssInternalException {
		if(componentInstallation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_BA)) {
			return new PackagesSpecifierWebForBa();
		}
		// The infrastructure focal type and the PW focal type are different constants, so each has
		// its own check and its own specifier.
		if(componentInstallation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL)) {
			return new PackagesSpecifierWebForI3fp();
		}
		if(componentInstallation.getComponentInstallationType().equals(RegisteredProductPw.TYPE_FOCAL)) {
			return new PackagesSpecifierWebForPwFocal();
		}
		return null;
	}

	/**
	 * Builds a fresh collection on every call, adding the focal, tier and remote tier processes in
	 * that order.
	 */
	@Override
	public SetupProcesses reportSetupProcesses() throws PssInternalException {
		SetupProcesses setupProcesses = new SetupProcesses();
		setupProcesses.addSetupProcess(new SetupProcessFocalWeb());
		setupProcesses.addSetupProcess(new SetupProcessTierWeb());
		setupProcesses.addSetupProcess(new SetupProcessTierWebRemote());
		return setupProcesses;
	}

	/**
	 * The remaining hooks return null for every setup process, so this handler contributes no
	 * collection entries, components or installers.
	 */
	@Override
	public CollectionEntries getCollectionEntries(SetupProcess setupProcess) throws PssInternalException {
		return null;
	}

	@Override
	public ComponentsInstallations getComponents(SetupProcess setupProcess) throws PssInternalException {
		return null;
	}

	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation forComponentInstallation) throws PssInternalException {
		return null;
	}
}

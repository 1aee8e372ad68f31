/*
 * Describes the Insight installation type bound to INSTALLATION_VM. It extends the plain
 * ComponentInstallationType rather than the collector base used by the other types here. It
 * installs nothing: the files handler and the installer list both come back null, the registry
 * hooks are empty, and any server is accepted.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeVmCollector extends ComponentInstallationType {

	public ComponentInstallationTypeVmCollector() {

		super(RegisteredProductInsight.PRODUCT_CODE, RegisteredProductInsight.INSTALLATION_VM);
	}

	public void registryLoad(SetupProcess setupProcess, LoadPasswords loadPasswords) throws PssInternalException {
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {

		return null;
	}

	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation componentInstallation)
			throws PssInternalException {

		return null;
	}

	@Override
	public boolean isServerValid(DbServer dbServer) throws PssInternalException {

		return true;
	}

	@Override
	public void registryAdd(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {

	}

	@Override
	public void registryRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {

	}
}

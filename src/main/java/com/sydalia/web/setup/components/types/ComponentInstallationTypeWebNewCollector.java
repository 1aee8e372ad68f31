/*
 * Describes the Web new collector type: it rejects every server, does no registry work, has no
 * package specifier, and builds four installers for a setup process. Unlike the filters type, its
 * last installer is the new collector installer, which also receives the installation.
 */
package com.sydalia.web.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.installers.InstallerInstanceWeb;
import com.sydalia.web.setup.components.installers.InstallerWebGeneral;
import com.sydalia.web.setup.components.installers.InstallerWebNewCollector;
import com.sydalia.web.setup.components.installers.InstallerWebUpdateClusterInstances;

/**
 * Component installation type used as the new collector type for Web.
 * 
 */
public class ComponentInstallationTypeWebNewCollector extends ComponentInstallationTypeCollector
{
	/**
	 * Class constructor.
	 * 
	 */
	public ComponentInstallationTypeWebNewCollector()
	{
		// Uses the new collector installation entry of RegisteredProductWeb under the Web product
		// code.
		super(RegisteredProductWeb.PRODUCT_CODE, RegisteredProductWeb.INSTALLATION_NEW_COLLECTOR);
	}

	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException
	{
		// Returns false for every server without inspecting it, so no server qualifies for this
		// type.
		return false;
	}

	/**
	 * Registry hooks are empty; adding or removing this type changes no registry entries.
	 */
	@Override
	public void registryAddPerInstance(SetupProcess setupProcess, DbServer server, DbInstance instance) throws PssInternalException
	{
	}

	@Override
	public void registryRemovePerInstance(SetupProcess setupProcess, DbServer server, DbInstance instance) throws PssInternalException
	{
	}

	@Override
	public void registryAdd(SetupProcess setupProcess, DbServer server) throws PssInternalException
	{
	}

	@Override
	public void registryRemove(SetupProcess setupProcess, DbServer server) throws PssInternalException
	{
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException
	{
		// Returns null, so callers asking this type for files get no specifier.
		return null;
	}

	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation installation) throws PssInternalException
	{
		// The first three installers match the other Web collector types; the fourth is specific
		// to the new collector.
		Installers result = new Installers();

		result.addInstaller(new InstallerInstanceWeb(setupProcess));
		result.addInstaller(new InstallerWebGeneral(setupProcess));	
		result.addInstaller(new InstallerWebUpdateClusterInstances(setupProcess));
		result.addInstaller(new InstallerWebNewCollector(setupProcess, installation));

		return result;
	}
}

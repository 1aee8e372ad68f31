/*
 * Describes the Web dynamic instrumentation collector type to the setup framework: it accepts
 * every server, makes no registry changes, supplies the Web agent package specifier and builds the
 * installers for a setup process. getInstallers passes its setup process to each installer it
 * creates, so all four work against the same process.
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
import com.sydalia.web.setup.components.files.PackagesSpecifierWebAgents;
import com.sydalia.web.setup.components.installers.InstallerInstanceWeb;
import com.sydalia.web.setup.components.installers.InstallerWebGeneral;
import com.sydalia.web.setup.components.installers.InstallerWebUpdateClusterInstances;
import com.sydalia.web.setup.components.installers.WebAgentControl;

/**
 * Component installation type used as the Dynamic Instrumentation collector
 * for Web.
 * 
 */
public class ComponentInstallationTypeWebDynamicInstrumentation extends ComponentInstallationTypeCollector
{
	/**
	 * Class constructor.
	 * 
	 */
	public ComponentInstallationTypeWebDynamicInstrumentation()
	{
		// Binds this type to the Web product code and to the dynamic instrumentation installation
		// entry of RegisteredProductWeb.
		super(RegisteredProductWeb.PRODUCT_CODE, RegisteredProductWeb.INSTALLATION_DYNAMIC_INSTRUMENTATION);
	}

	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException
	{
		// The server argument is never inspected, so every server, null included, is accepted.
		return true;
	}

	/**
	 * All four registry hooks are empty, so adding or removing this type leaves the registry
	 * unchanged, per instance and per server.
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
		// A new Web agents specifier is created on each call instead of being shared.
		return new PackagesSpecifierWebAgents();
	}

	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation installation) throws PssInternalException
	{
		// Each call builds a fresh list of four installers; only the agent control installer also
		// receives the installation, together with a true flag.
		Installers result = new Installers();

		result.addInstaller(new InstallerInstanceWeb(setupProcess));
		result.addInstaller(new InstallerWebGeneral(setupProcess));	
		result.addInstaller(new InstallerWebUpdateClusterInstances(setupProcess));
		result.addInstaller(new WebAgentControl(setupProcess, installation, true));

		return result;
	}
}

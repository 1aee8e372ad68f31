/*
 * Describes the Web filters collector type to the setup framework: every server is valid, no
 * registry entries are written or removed, files come from the Web agent package specifier, and
 * getInstallers builds the installers for one setup process. Its members return the same results
 * as the dynamic instrumentation type and differ only in the installation code given to the
 * parent.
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
 * Component installation type used as filters type for Web.
 * 
 */
public class ComponentInstallationTypeWebFilter extends ComponentInstallationTypeCollector
{
	/**
	 * Class constructor.
	 * 
	 */
	public ComponentInstallationTypeWebFilter()
	{
		// Uses the filters installation entry of RegisteredProductWeb under the Web product code.
		super(RegisteredProductWeb.PRODUCT_CODE, RegisteredProductWeb.INSTALLATION_FILTERS);
	}

	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException
	{
		// Returns true without reading the server, so no server is excluded.
		return true;
	}

	/**
	 * These per-instance and per-server registry hooks do nothing for this type.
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
		// A new specifier object is returned on every call.
		return new PackagesSpecifierWebAgents();
	}

	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation installation) throws PssInternalException
	{
		// A fresh list is built per call; each of the four installers shares the given setup
		// process, and agent control also gets the installation and a true flag.
		Installers result = new Installers();
		result.addInstaller(new InstallerInstanceWeb(setupProcess));
		result.addInstaller(new InstallerWebGeneral(setupProcess));	
		result.addInstaller(new InstallerWebUpdateClusterInstances(setupProcess));
		result.addInstaller(new WebAgentControl(setupProcess, installation, true));
		return result;
	}
}

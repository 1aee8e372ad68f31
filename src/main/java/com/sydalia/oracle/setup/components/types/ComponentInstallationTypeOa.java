/*
 * Defines the OA collector installation type for the Oracle product. It does no registry work when
 * added or removed, accepts every server, supplies no packages handler, and installs through a
 * fixed sequence of three installers.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstanceRemoteServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.installers.InstallerInstanceOa;
import com.sydalia.oracle.setup.components.installers.InstallerOaCollector;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeOa extends ComponentInstallationTypeCollector
{
	public ComponentInstallationTypeOa()
	{
		super(RegisteredProductOracle.PRODUCT_CODE, RegisteredProductOracle.INSTALLATION_OA);
	}
	
	/**
	 * The four registry hooks below are empty, so adding or removing this type, per server or per
	 * instance, leaves the registry unchanged.
	 */
	@Override
	public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException
	{
	}
	@Override
	public void registryAddPerInstance(SetupProcess process, DbServer server, DbInstance instance) throws PssInternalException
	{
	}
	@Override
	public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException
	{
	}
	@Override
	public void registryRemovePerInstance(SetupProcess process, DbServer server, DbInstance instance) throws PssInternalException
	{
	}
	
	/**
	 * No server is rejected; the check always passes.
	 */
	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException
	{
		return true;
	}
	
	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException
	{
		// No PackagesSpecifier is provided for this type.
		return null;
	}
	
	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation installation) throws PssInternalException
	{
		// Installers are added in this order: the OA instance installer, then the OA collector
		// installer for this installation, then the remote-server instance installer.
		Installers installers = new Installers();
		installers.addInstaller(new InstallerInstanceOa(process));
		installers.addInstaller(new InstallerOaCollector(process, installation));
		installers.addInstaller(new InstallerInstanceRemoteServer(process));
		return installers;
	}
}

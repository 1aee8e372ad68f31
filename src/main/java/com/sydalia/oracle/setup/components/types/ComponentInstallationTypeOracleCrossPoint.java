/*
 * Defines the Oracle cross-point installation type. Its only registry work is on a server-level
 * add, which it delegates to the Oracle tier process; all servers are accepted, no packages
 * handler is supplied, and installation uses a single storage installer.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.installers.InstallerOracleStorage;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeOracleCrossPoint extends ComponentInstallationTypeCollector
{	
	public ComponentInstallationTypeOracleCrossPoint()
	{
		super(RegisteredProductOracle.PRODUCT_CODE, RegisteredProductOracle.INSTALLATION_CROSS_POINT);
	}
	
	@Override
	public void registryAdd(SetupProcess setupProcess, DbServer server) throws PssInternalException
	{
		
		// The process must be a SetupProcessTierOracle; any other SetupProcess makes this cast
		// throw ClassCastException.
		SetupProcessTierOracle process = (SetupProcessTierOracle)setupProcess;
		// Writing the storage registry defaults is left to the tier process, given the server
		// being added.
		process.registryDefaultsForStorage(server);

	}
	
	/**
	 * Per-instance add and both remove hooks are empty.
	 */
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
	
	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException
	{
		return true;
	}
	
	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException
	{
		return null;
	}
	
	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation installation) throws PssInternalException
	{
		Installers installers = new Installers();
		// Storage is the only installer for this type.
		installers.addInstaller(new InstallerOracleStorage(process, installation));
		return installers;
	}
}

/*
 * Declares the Oracle PeopleSoft collector installation type. All registry hooks are empty, every
 * server is accepted, and it returns null for both the packages handler and the installers.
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
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeOraclePeopleSoft extends ComponentInstallationTypeCollector
{
	public ComponentInstallationTypeOraclePeopleSoft()
	{
		super(RegisteredProductOracle.PRODUCT_CODE, RegisteredProductOracle.INSTALLATION_PEOPLESOFT);
	}
	
	/**
	 * No server is rejected; the check always passes.
	 */
	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException
	{
		return true;
	}
	
	/**
	 * None of the four registry hooks below changes the registry.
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
	 * Returns null instead of a PackagesSpecifier.
	 */
	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException
	{
		return null;
	}
	
	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation installation) throws PssInternalException
	{
		// Returns null rather than an Installers collection, even an empty one.
		return null;
	}
}

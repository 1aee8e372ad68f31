/*
 * Fills each abstract hook of the per-instance collector type with an empty body or a fixed
 * answer, so an object can be built from just a product and installation code. Because the
 * registry hooks do nothing, the inherited add and remove, per server or per instance, reach only
 * their database steps.
 */
package com.sydalia.infra.setup.core.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeCollectorDummy extends ComponentInstallationTypeCollector{

	
	public ComponentInstallationTypeCollectorDummy( ProductCode productCode, InstallationCode installationCode ) throws PssInternalException{
		super( productCode, installationCode );
	}
	
	@Override
	public void registryAdd( SetupProcess process, DbServer dbServer ) throws PssInternalException{}

	@Override
	public void registryRemove( SetupProcess process, DbServer dbServer ) throws PssInternalException{}

	/**
	 * Answers false for every server, including null, since the argument is never read.
	 */
	@Override
	public boolean isServerValid( DbServer dbServer ) throws PssInternalException{ return false; }

	/**
	 * Returns null rather than an empty Installers, as getFilesHandler below does, so callers get
	 * nothing to iterate or use.
	 */
	@Override
	public Installers getInstallers( SetupProcess process, ComponentInstallation componentInstallation ) throws PssInternalException{ return null; }

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException{ return null; }

	@Override
	public void registryAddPerInstance( SetupProcess process, DbServer dbServer, DbInstance dbInstance ) throws PssInternalException{}

	@Override
	public void registryRemovePerInstance( SetupProcess process, DbServer dbServer, DbInstance dbInstance ) throws PssInternalException{}


}

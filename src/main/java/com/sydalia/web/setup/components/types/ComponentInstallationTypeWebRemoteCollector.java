/*
 * Describes the Web remote collector type, which extends the general installation type directly.
 * Adding it to the database also links J2EE instances to this collector: dbAdd calls the parent,
 * then connectAllInstances loads and filters J2EE instances and connect creates one
 * instance-installation link per instance unless it already exists. Registry hooks are empty, and
 * getInstallers returns null.
 */
package com.sydalia.web.setup.components.types;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.files.PackagesSpecifierWebAgents;

/**
 * Component installation type used for remote instances in Web.
 * 
 */
public class ComponentInstallationTypeWebRemoteCollector extends ComponentInstallationType
{
	/**
	 * Class constructor.
	 * 
	 */
	public ComponentInstallationTypeWebRemoteCollector()
	{
		// Binds this type to the Web product code and the remote installation entry of
		// RegisteredProductWeb.
		super(RegisteredProductWeb.PRODUCT_CODE, RegisteredProductWeb.INSTALLATION_REMOTE);
	}

	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException
	{
		// Every server is accepted; the argument is not read.
		return true;
	}

	/**
	 * Not marked as an override; it has an empty body and loads nothing.
	 */
	public void registryLoad(SetupProcess setupProcess) throws PssInternalException
	{
	}

	@Override
	public void registryAdd(SetupProcess setupProcess, DbServer server) throws PssInternalException
	{
	}

	@Override
	protected boolean dbAdd(SetupProcess setupProcess, DbServer server) throws PssInternalException
	{
		// The parent add runs first; its result is kept and returned unchanged.
		boolean result = super.dbAdd(setupProcess, server);
		// Instances are connected whatever the parent returned, including false.
		connectAllInstances(setupProcess, server);
		return result;
	}

	/**
	 * Connect all filtered J2EE instances to the Remote Collector corresponding to current server
	 * 
	 * @param setupProcess
	 * @param server
	 * @throws PssInternalException
	 */
	private void connectAllInstances(SetupProcess setupProcess, DbServer server) throws PssInternalException
	{
		// Loads the J2EE technology instances through the server's proxy; the filtered list below
		// is the one used.
		DbInstances instances = DbInstances.loadByTechnology(server.getProxy(), RegisteredProductJ2ee.TECHNOLOGY_J2EE, true);
		
		// Filtering to include only matching instances
		instances = RegisteredProductJ2ee.filterInstances(instances, true);

		// Connect all instances to the remote collector
		DbInstallation remoteCollector = getDbInstallation(server, false, true);
		
		// With no matching instances the loop does not run and no links are created.
		for (DbInstance instance : instances)
		{
			connect(instance, remoteCollector);
		}
	}

	/**
	 * Perform connection of the instance to the specified Remote Collector
	 * 
	 * @param instance
	 * @param remoteCollector
	 */
	private void connect(DbInstance instance, DbInstallation remoteCollector) throws PssInternalException
	{
		// Looks up an existing link between the instance and the collector; a non-null result
		// means it already exists.
		DbInstanceInstallation dbInstanceInstallation = DbInstanceInstallation.load(instance, remoteCollector, false);
		
		// Already connected?
		if (dbInstanceInstallation != null)
			return;

		// Creating only when the lookup found nothing makes repeated adds skip existing links
		// instead of adding duplicates.
		dbInstanceInstallation = new DbInstanceInstallation(instance, remoteCollector, true);
		dbInstanceInstallation.add();
	}
	
	@Override
	public void registryRemove(SetupProcess setupProcess, DbServer server) throws PssInternalException
	{
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException
	{
		// Supplies the same Web agents specifier as the collector types.
		return new PackagesSpecifierWebAgents();
	}

	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation installation) throws PssInternalException
	{
		// Returns null, so this type provides no installers.
		return null;
	}
}

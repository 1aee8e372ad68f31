package com.sydalia.infra.cli.drivers.install.clean;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;

/**
 * Removes an instance from the framework database only, without uninstalling anything on its
 * servers; for an instance whose uninstall cannot run (e.g. its server is gone).
 */
public class DriverRemoveInstanceFromDb extends DriverRunThroughMainLocally
{
	public static final String INSTANCE = "instance";
	public static final String TECHNOLOGY = "technology";
	public static final String SERVER = "server";
	
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument(INSTANCE);
		getArguments().addValidArgument(TECHNOLOGY);
		getArguments().addValidArgument(SERVER);
		getArguments().addValidArgument("proxy-alias");
	}
	
	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		String instanceName = getArguments().getArgument(INSTANCE, true);
		TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(getArguments().getArgument(TECHNOLOGY, true));
		DbServer dbServer = getArguments().getServerByArgumentUsingProxyIfRequired(false, true);
		DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(dbServer, technologyCode, instanceName, true, true);
		
		new EntityInstance(dbInstance).remove(false);
		
		CacheUpdate.updateMainStandard();
		SyncProxy.syncToProxyStandard(dbServer.getProxy().getId());
	}
}

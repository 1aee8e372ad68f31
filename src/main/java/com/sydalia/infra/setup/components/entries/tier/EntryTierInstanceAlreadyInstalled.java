/*
 * An install-mode dependency check that stops setup when the instance being installed already
 * exists. It looks up the instance server on the process proxy, then looks up the instance by
 * server, technology and name, and throws error 11350 if that instance is found. A server
 * operation mode that allows rerun skips the whole check.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierInstanceAlreadyInstalled extends CollectionEntryNoResponse
{

	public EntryTierInstanceAlreadyInstalled(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);

		addScope("detected-proxy-id");

		// One scope is the server-name parameter whose name the tier process supplies, so the
		// process must be a SetupProcessTier.
		SetupProcessTier processAppTier = (SetupProcessTier) setupProcess;

		addScope("instance-name");
		addScope(processAppTier.getInstanceServerNameParameterName());
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.DEPENDENCIES;
	}

	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		// Only install mode runs this check; a null mode or any other mode returns false.
		if (mode == null || !(mode instanceof SetupModeInstall))
			return false;

		return true;
	}

	@Override
	protected void execute() throws PssInternalException
	{
		ServerOperationMode serverOperationMode = ServerOperationMode.produce(getParameters());
		if (serverOperationMode.isAllowRerun())
			return;

		SetupProcessTier process = (SetupProcessTier) getSetupProcess();

		// When no server of that name exists on the proxy, no instance can exist on it, so the
		// check passes.
		DbServer instanceServer = DbServer.loadByProxyAndName(process.getProxy(), process.getInstanceServerName(), true, false);
		if (instanceServer == null)
			return;

		DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(instanceServer, process.getInstanceTechnology(), process.getInstanceName(), false, false);

		if (dbInstance == null)
			return;

		InfraException e = new InfraException(null,"instance already installed");
		e.setErrorNumber(11350);
		throw e;
	}

}

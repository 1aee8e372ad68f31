package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

/**
 * During install, fails when an IIS instance on this server already uses the same real name or IIS
 * instance number.
 */
public class EntryWebIisInstanceAlreadyInstalled extends CollectionEntryNoResponse {

	public EntryWebIisInstanceAlreadyInstalled(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("web-type");
		addScope("web-iis-instance-number");
		addScope("web-real-name");
		addScope("detected-proxy-id");
	}

	@Override
	protected void execute() throws PssInternalException {
		// should not casue general failure in re-run
		if (ServerOperationMode.produce(getParameters()).isAllowRerun()) return;

		SetupProcessTierWeb setupProcess = (SetupProcessTierWeb) getSetupProcess();
		// run only needed for IIS
		if (!WebServerTypeCode.IIS.equals(getParameters().getParameterValue("web-type", true)))
			return;

		// collector database and the server might not exist. (in case of coexist). In that case - there is no chance that the instance is in the collector database. This call returns null - so we will continue.
		// as for the installed baseline - there are no installed instances on the server, so we will continue
		String serverName = setupProcess.getInstanceServerName();
		// Returns null when the server is not in the collector database. No instance can collide
		// then.
		DbServer instanceServer = DbServer.loadByProxyAndName(getSetupProcess().getProxy(), serverName, false, true);

		// if the installation is fresh or server does not exist
		if (instanceServer == null) return;
		// this filter will return web instances only of the requested technology
		DbInstances webInstancesOnServer = DbInstances.loadByServer(instanceServer, false).filterByTechnology(setupProcess.getInstanceTechnology());
		String realName = getParameters().getParameterValue("web-real-name", true);
		String iisInstanceNumber = getParameters().getParameterValue("web-iis-instance-number", true);
		for (DbInstance instance : webInstancesOnServer) {
			if (WebServerTypeCode.IIS.equals(instance.getVendor())) {
				// should look for real name or IIS instance number. the instance name is already checked on the entry EntryWebInstanceNameValidate
				String registryPath = "/registry/instances/www/" + serverName + "/" + instance.getName() + "/settings/general/";
				// Either match is enough to fail. The instance name itself is checked by
				// EntryWebInstanceNameValidate.
				if (realName.equals(RegistryWrapper.getValue(registryPath + "real-name", getSetupProcess()))
						|| iisInstanceNumber.equals(RegistryWrapper.getValue(registryPath + "iis-instance-number", getSetupProcess()))) {
					// both IIS instance number and real name must not be already taken. instance name was alreay verified to be unique
					InfraException e = new InfraException(null, "already installed");
					// The error number picks the message shown for a duplicate instance.
					e.setErrorNumber(17647);
					throw e;
				}
			}
		}
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.DEPENDENCIES;
	}

	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException {
		// Runs only in install mode, and a null mode never runs it. Other modes touch existing
		// instances, where a match is expected.
		if (mode != null && mode instanceof SetupModeInstall) return true;
		return false;
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		// Mandatory only when the selected web server type is IIS.
		return super.isMandatory() && WebServerTypeCode.IIS.equals(getParameters().getParameterValue("web-type", true));
	}
}

/*
 * Registers the request types of the in-setup-simple service: fillRequestsTable binds each request
 * name to the class that serves it through addRequestType. The classes come from several packages,
 * the setup requests package with its installers, parallel and pmdb subpackages, plus
 * core.maintenance. Unlike SetupProgressRequestsHandler it extends the plain Handler rather than
 * ProgressHandler.
 */
package com.sydalia.infra.setup;

import com.sydalia.infra.setup.core.maintenance.RequestSetMaintenanceMode;
import com.sydalia.infra.setup.requests.RequestAddNodeSettings;
import com.sydalia.infra.setup.requests.RequestCopyStagingToGui;
import com.sydalia.infra.setup.requests.RequestDormantInstall;
import com.sydalia.infra.setup.requests.RequestFileLocation;
import com.sydalia.infra.setup.requests.RequestGetSequence;
import com.sydalia.infra.setup.requests.RequestLocateServer;
import com.sydalia.infra.setup.requests.RequestRecommend;
import com.sydalia.infra.setup.requests.RequestReplicationServer;
import com.sydalia.infra.setup.requests.RequestServerCheck;
import com.sydalia.infra.setup.requests.RequestSetup;
import com.sydalia.infra.setup.requests.RequestStorage;
import com.sydalia.infra.setup.requests.installers.RequestBindUpdate;
import com.sydalia.infra.setup.requests.installers.RequestI3fpJavaListener;
import com.sydalia.infra.setup.requests.installers.RequestI3fpRelay;
import com.sydalia.infra.setup.requests.installers.RequestI3fpRelayDisable;
import com.sydalia.infra.setup.requests.parallel.RequestParallel;
import com.sydalia.infra.setup.requests.parallel.RequestParallelEnd;
import com.sydalia.infra.setup.requests.parallel.RequestParallelPing;
import com.sydalia.infra.setup.requests.pmdb.RequestCreatePwPool;
import com.sydalia.infra.setup.requests.pmdb.RequestGetPwVersion;
import com.sydalia.infra.setup.requests.pmdb.RequestSwitchPmdbManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class SetupSimpleRequestsHandler extends Handler {

	public static final String SERVICE_ID = "in-setup-simple";

	public SetupSimpleRequestsHandler() throws PssInternalException {
		super();
	}

	protected void fillRequestsTable() throws PssInternalException {
		// RequestSetMaintenanceMode is the one class taken from core.maintenance rather than from
		// a requests package.
		addRequestType("set-maintenance-mode", RequestSetMaintenanceMode.class);
		addRequestType("file-location", RequestFileLocation.class);
		addRequestType("add-node-settings", RequestAddNodeSettings.class);
		addRequestType("get-pw-version", RequestGetPwVersion.class);
		addRequestType("create-pw-pool", RequestCreatePwPool.class);
		addRequestType("dormant-install", RequestDormantInstall.class);
		addRequestType("get-sequence", RequestGetSequence.class);
		addRequestType("check-server", RequestServerCheck.class);
		addRequestType("copy-staging-to-gui", RequestCopyStagingToGui.class);
		addRequestType("locate-server", RequestLocateServer.class);
		// The key simple-setup is served by RequestSetup, and check-server by RequestServerCheck;
		// the key text, not the class name, is what a request must carry.
		addRequestType("simple-setup", RequestSetup.class);

		// The three parallel keys are each served by their own class from the parallel subpackage.
		addRequestType("parallel", RequestParallel.class);
		addRequestType("parallel-ping", RequestParallelPing.class);
		addRequestType("parallel-end", RequestParallelEnd.class);

		addRequestType("storage-report", RequestStorage.class);
		// Installer requests come from requests.installers; storage-report, by contrast, is served
		// by RequestStorage from the main requests package.
		addRequestType("i3fp-relay", RequestI3fpRelay.class);
		addRequestType("i3fp-install-java", RequestI3fpJavaListener.class);
		addRequestType("bind-update", RequestBindUpdate.class);

		// replication-server-report maps to RequestReplicationServer, while switch-pmdb-manager
		// maps to RequestSwitchPmdbManager from the pmdb subpackage, alongside get-pw-version and
		// create-pw-pool.
		addRequestType("replication-server-report", RequestReplicationServer.class);
		addRequestType("i3fp-relay-disable", RequestI3fpRelayDisable.class);
		addRequestType("switch-pmdb-manager", RequestSwitchPmdbManager.class);
		addRequestType("recommend", RequestRecommend.class);
	}
}

/*
 * Registers the request types of the "in-update-progress" service, a ProgressHandler that serves
 * the interactive update workflow. Each request name is mapped to the class that handles it. The
 * names cover choosing an update mode, listing and selecting updates and servers, preparing,
 * restarting and installing, and loading local update packages or zips.
 */
package com.sydalia.infra.update;

import com.sydalia.infra.update.requests.apply.RequestGetUpdates;
import com.sydalia.infra.update.requests.apply.RequestInstallUpdate;
import com.sydalia.infra.update.requests.apply.RequestLoadLocalUpdate;
import com.sydalia.infra.update.requests.apply.RequestLoadLocalUpdatesZip;
import com.sydalia.infra.update.requests.apply.RequestPrepareUpdate;
import com.sydalia.infra.update.requests.apply.RequestRestartInstall;
import com.sydalia.infra.update.requests.apply.RequestRestartPrepare;
import com.sydalia.infra.update.requests.apply.RequestSelectServers;
import com.sydalia.infra.update.requests.apply.RequestSelectServersAll;
import com.sydalia.infra.update.requests.apply.RequestSelectUpdateMode;
import com.sydalia.infra.update.requests.apply.RequestSelectUpdates;
import com.sydalia.infra.update.requests.apply.RequestSelectUpdatesClearAll;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.ProgressHandler;

public class HandlerUpdateProgress extends ProgressHandler
{
	public static final String SERVICE_ID = "in-update-progress";

	/**
	 * The constructor adds nothing of its own; all setup is left to ProgressHandler.
	 */
	public HandlerUpdateProgress()
			throws PssInternalException
	{
	}

	@Override
	protected void fillRequestsTable() throws PssInternalException
	{
		// These strings are the keys that clients send, so renaming one breaks any caller that
		// still uses the old name.
		addRequestType("update-select-mode", RequestSelectUpdateMode.class);
		addRequestType("get-updates", RequestGetUpdates.class);
		addRequestType("select-updates", RequestSelectUpdates.class);
		addRequestType("select-updates-clear-all", RequestSelectUpdatesClearAll.class);
		addRequestType("select-servers", RequestSelectServers.class);
		addRequestType("select-servers-all", RequestSelectServersAll.class);
		// The prepare, restart and install requests all go through this progress-tracking service
		// rather than the simple one.
		addRequestType("prepare-update", RequestPrepareUpdate.class);
		addRequestType("prepare-restart", RequestRestartPrepare.class);
		addRequestType("restart-install", RequestRestartInstall.class);
		addRequestType("install-update", RequestInstallUpdate.class);
		// Local packages can be loaded either one at a time or as a zip, through two separate
		// request classes.
		addRequestType("load-local-update", RequestLoadLocalUpdate.class);
		addRequestType("load-local-updates-zip", RequestLoadLocalUpdatesZip.class);
	}
}

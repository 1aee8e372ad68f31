/*
 * Registers the request types of the "in-update-simple" service, a plain Handler without progress
 * or streaming mode. It maps restart start and completion, update details, install progress
 * polling and server version listing. It also maps two requests from the internal package,
 * run-sql-script and prepare-from-cli.
 */
package com.sydalia.infra.update;

import com.sydalia.infra.update.requests.apply.RequestGetInstallProgress;
import com.sydalia.infra.update.requests.apply.RequestRestartComplete;
import com.sydalia.infra.update.requests.apply.RequestRestartStart;
import com.sydalia.infra.update.requests.internal.RequestPrepareFromCli;
import com.sydalia.infra.update.requests.internal.RequestRunSqlScript;
import com.sydalia.infra.update.requests.view.RequestGetServersVersions;
import com.sydalia.infra.update.requests.view.RequestViewUpdateDetails;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class HandlerUpdateSimple extends Handler
{
	public static final String SERVICE_ID = "in-update-simple";

	public HandlerUpdateSimple()
			throws PssInternalException
	{
	}

	@Override
	protected void fillRequestsTable() throws PssInternalException
	{
		addRequestType("restart-start", RequestRestartStart.class);
		addRequestType("restart-complete", RequestRestartComplete.class);

		addRequestType("view-update-details", RequestViewUpdateDetails.class);

		// Install progress is polled through this plain service, while the install itself is
		// registered on the progress service.
		addRequestType("get-install-progress", RequestGetInstallProgress.class);

		addRequestType("get-servers-versions", RequestGetServersVersions.class);

		addRequestType("run-sql-script", RequestRunSqlScript.class);

		addRequestType("prepare-from-cli", RequestPrepareFromCli.class);
	}
}

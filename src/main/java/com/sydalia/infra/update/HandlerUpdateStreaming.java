/*
 * Registers the "in-update-streaming" service, a Handler with streaming mode on, for the
 * per-server update view, the full update list, the server list and the updates combo.
 */
package com.sydalia.infra.update;

import com.sydalia.infra.update.requests.apply.RequestGetServers;
import com.sydalia.infra.update.requests.view.RequestGetUpdatesCombo;
import com.sydalia.infra.update.requests.view.RequestViewAll;
import com.sydalia.infra.update.requests.view.RequestViewServersPerUpdate;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class HandlerUpdateStreaming extends Handler
{
	public static final String SERVICE_ID = "in-update-streaming";

	public HandlerUpdateStreaming()
			throws PssInternalException
	{
	}

	@Override
	public boolean isStreamingMode()
	{
		return true;
	}

	@Override
	protected void fillRequestsTable() throws PssInternalException
	{
		addRequestType("updates-view-per-server", RequestViewServersPerUpdate.class);

		addRequestType("view-all", RequestViewAll.class);

		addRequestType("get-servers", RequestGetServers.class);

		addRequestType("get-updates-combo", RequestGetUpdatesCombo.class);
	}
}

/*
 * Pull task for a single correlation server, passing ServerPullTask the fixed value "IN_ISFP" and
 * the owning CorrelationServersPullTask.
 */
package com.sydalia.infra.sts.core.i3fp;

import com.sydalia.shared.util.exception.PssInternalException;

public class CorrelationServerPullTaskWorker extends ServerPullTask {

	public CorrelationServerPullTaskWorker(String serverName, CorrelationServersPullTask servers) throws PssInternalException {
		super(serverName, "IN_ISFP", servers);
	}
}

/*
 * Pool item that takes one offset sample from a single server by calling its
 * ServerTimeDetails.getServerDiffOnce.
 */
package com.sydalia.infra.time.core;

import com.sydalia.shared.util.taskpools.RunnableListItem;

public class ServerSynchronizerTask extends RunnableListItem {
	private ServerTimeDetails m_server;
	
	public ServerSynchronizerTask(ServerTimeDetails server)
	{
		super();
		m_server = server;
	}

	@Override
	protected void doWork() throws Exception {
		m_server.getServerDiffOnce();
	}

}

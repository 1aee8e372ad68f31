/*
 * Adapts a ServerHandler to Runnable so a task pool can run one server's current stage on a worker
 * thread.
 */
package com.sydalia.infra.supportfiles.core;

public class ServerHandlerThread implements Runnable
{
	private ServerHandler m_serverHandler;
	
	public ServerHandlerThread(ServerHandler serverHandler)
	{
		m_serverHandler = serverHandler;
	}

	@Override
	public void run()
	{
		m_serverHandler.makeSupport();
	}
}

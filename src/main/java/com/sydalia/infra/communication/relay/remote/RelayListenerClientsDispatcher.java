/*
 * Takes accepted sockets from a shared ListenerClients queue and submits a RemoteI3FPRequest for
 * each one to a task pool loaded from the registry. The run loop holds the queue's monitor, drains
 * every waiting socket, then waits until notified. Whoever fills the queue must notify on it for
 * new sockets to be handled. stop sets the flag, stops the pool and wakes the loop so it can exit.
 */
package com.sydalia.infra.communication.relay.remote;

import com.sydalia.infra.communication.core.server.ListenerClients;
import com.sydalia.infra.communication.relay.RelayLogger;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.TaskPoolFactory;
import com.sydalia.shared.util.taskpools.TaskPoolInterface;

import java.net.Socket;

/**
 * Runs dispatcher
 */
public class RelayListenerClientsDispatcher implements Runnable
{
	/**
	 * Volatile so that a flag set by stop on another thread is seen by the run loop.
	 */
	private volatile boolean m_stop = false;
	private ListenerClients m_queue;
	private TaskPoolInterface m_pool;
	
	//*+
	public RelayListenerClientsDispatcher(String product, ListenerClients queue)
		throws CommunicationException
	{
		m_queue = queue;
		
		try
		{
			// The pool is started before run drains the queue, so tasks can be added at once; a
			// load failure surfaces as CommunicationException.
			m_pool = (new TaskPoolFactory("IN")).loadFromRegistry("listener");
			m_pool.start();
		}
		catch(PssInternalException ex)
		{
			throw new CommunicationException("cannot load task pool", ex);
		}
	}

	public void stop()
	{
		// The flag must be set before notifyAll, so the woken loop sees it and leaves instead of
		// waiting again.
		m_stop = true;
		m_pool.stop(1000); //wait for 1 second
		synchronized(m_queue)
		{
			m_queue.notifyAll();
		}
	}
	
	//*+
	public void run()
	{
		while( ! m_stop )
		{
			// wait for an event
			synchronized(m_queue)
			{
				// handle queue's clients 
				startHandlers();
		
				try
				{
					// Checked inside the monitor: if stop already ran, no notify will come, so
					// waiting here would block for good.
					if( ! m_stop )
						m_queue.wait();
				}
				catch(InterruptedException ex){}
			}
		}
	}

	private void startHandlers()
	{
		Socket client;
		RemoteI3FPRequest remote;
		while(true)
		{
			// when empty field null would be returned
			client = m_queue.getClient();
			// A null client means the queue is empty; returning lets run wait for the next notify.
			if (client == null)
			{
				return; // all requests under way!
			}
			
			// make an handler for the new socket
			// now run it via task-pool
			remote = new RemoteI3FPRequest(client);
			try
			{
				m_pool.addTask(remote);
			}
			catch(Exception ex)
			{
				RelayLogger.warning
					(
					1000198,
					null,
					ex
					);
			}
		}
	}
}

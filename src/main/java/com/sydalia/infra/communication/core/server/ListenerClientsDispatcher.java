package com.sydalia.infra.communication.core.server;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.TaskPoolFactory;
import com.sydalia.shared.util.taskpools.TaskPoolInterface;

import java.net.Socket;

/**
 * looks for pending clients of a product server, and spawn request handler to 
 * serve them. it is the dispatching layer for the listener. it relays
 * on the listener filling the clients' queue, and then it passes them to the
 * request handlers (and from now it is the task of the request handler
 * to handle the client).
 * the request handlers are run by threads of a task pool.
 */
public class ListenerClientsDispatcher implements Runnable
{
	private static volatile ListenerClientsDispatcher m_instance = null;
	
	/**
	 * will tell whether we are requested to stop.
	 */
	private volatile boolean m_stop = false;
	
	/**
	 * the queue of clients which are waiting to be handles.
	 */
	private ListenerClients m_queue;
	
	/**
	 * holds the threads which will call the request handlers.
	 */
	private TaskPoolInterface m_pool;
	
	/**
	 * the product name to take request handles for. 
	 * all this dispatcher will operate for this one product.
	 */
	private String m_product;
	
	public ListenerClientsDispatcher(String product, ListenerClients queue) throws PssInternalException
	{
		m_queue = queue;
		m_product = product;
		// create and start the task pool.
		m_pool = new TaskPoolFactory("IN").loadFromRegistry("listener");
		m_pool.start();
		
		// The latest dispatcher to be built becomes the target of the static addTask.
		m_instance = this;
	}
	
	/**
	 * adds a task to the task pool of the current dispatcher.
	 * 
	 * this is a global method that allows a server product
	 * to submit a task to the task pool of the ListenerClientsDispatcher
	 * of the main server.
	 * 
	 * @param task to add.
	 * @return true - if a dispatcher exists, is not stopped and the task was added.
	 * false ow.
	 * 
	 * @throws PssInternalException in case an error occurred
	 */
	public static boolean addTask(Runnable task) throws PssInternalException
	{
		// The volatile field is read once, so the null check and the use see the same instance.
		ListenerClientsDispatcher dispatcher = m_instance;
		if (dispatcher != null && dispatcher.m_stop == false)
		{
			dispatcher.m_pool.addTask(task);
			return true;
		}
		
		// not a dispatcher - or at least not an active one.
		return false;
	}
	
	
	/**
	 * will stop the dispatcher thread asap.
	 * will stop the pool threads asap, if not close already.
	 */
	public void stop()
	{
		// set stop
		m_stop = true;
		
		// Stopping the pool before waking run() means startHandlers may still try to add tasks to
		// a stopped pool. Those failures go to handleError.
		m_pool.stop(1000);
		
		// notify if there are any waiters on the queue.
		// let the main waiting thread to see that we set to stop
		// and hence to stop waiting.
		synchronized (m_queue)
		{
			m_queue.notifyAll();
		}
	}
	
	/**
	 * main body.
	 * 
	 * keep waiting on the client list we have - if we have
	 * any activity then spawn handler for each client.
	 */
	@Override
	public void run()
	{
		while (m_stop == false)
		{
			synchronized (m_queue)
			{
				// The queue is drained before waiting, so clients added before this thread started are
				// still served.
				startHandlers();
				
				try
				{
					// wait until a client is added or we are stopped.
					if (m_stop == false)
					{
						m_queue.wait();
					}
				}
				catch (InterruptedException e) 
				{}
			}
		}
	}
	
	/**
	 * goes over the current list of client sockets that are waiting,
	 * and create a request handler to each of them, which is passed to the 
	 * task pool.
	 */
	private void startHandlers()
	{
		while (true)
		{
			Socket client = m_queue.getClient();
			
			if (client == null)
			{
				break;
			}
			
			RequestHandler handler = new RequestHandler(m_product, client);

			// if the task cannot be added, the handler deals with the error.
			try
			{
				// will do the work in parallel
				m_pool.addTask(handler);
			}
			catch (Throwable e)
			{
				// If the pool rejects the handler, the handler reports the error itself, so the
				// socket does not sit unanswered.
				handler.handleError(e);
			}
		}
	}
}

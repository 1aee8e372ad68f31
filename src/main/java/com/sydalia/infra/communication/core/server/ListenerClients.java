package com.sydalia.infra.communication.core.server;

import java.net.Socket;
import java.util.LinkedList;

/**
 * deals with the list of client sockets that are accepted by the listener
 * we share it between the listener and the dispatcher - 
 * which takes clients from the list and pass them to the threads
 * to deal.
 * listener adds clients.
 */
public class ListenerClients
{
	private LinkedList<Socket> m_queue = new LinkedList<Socket>();
	
	/**
	 * adds a client socket to the list and notifies the waiters.
	 * 
	 * should be called from the listener.
	 * 
	 * @param s the accepted client socket
	 */
	public synchronized void addClient(Socket s)
	{
		m_queue.addLast(s);
		// Waking all waiters releases the dispatcher, which waits on this same object's monitor.
		notifyAll();
	}
	
	/**
	 * retrieves the first client socket waiting in the list
	 * 
	 * should only be called from the dispatcher.
	 * 
	 * @return the client socket or null if no socket in the list.
	 */
	public synchronized Socket getClient()
	{
		// Returns null rather than blocking, so the dispatcher can empty the list without holding
		// the lock.
		if (m_queue.isEmpty())
		{
			return null;
		}
		
		return m_queue.removeFirst();
	}
}

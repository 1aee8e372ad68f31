/*
 * Registers an answer connection opened by the i3fp. The constructor reads an id line ending in a
 * blank line, stores the socket in a static table under that id, and notifies anyone waiting on
 * the table. A requester calls get with its id to take the socket, and calls waitForAnswer to
 * block until a registration or a timeout. notifiedAnswers counts notifications that no waiter has
 * used yet, so a waiter that arrives late does not sleep through an answer that is already there.
 */
package com.sydalia.infra.communication.relay.remote;

import com.sydalia.infra.communication.relay.RelayLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Registers an answer connection opened by the i3fp
 * under its id until a client request picks it up.
 */
public class RemoteI3FPRequestClient 
{
// instance members	
	private Socket client;
	/**
	 * Built up one byte at a time; each byte becomes a single char.
	 */
	private String id;
	
	/**
	 * Shared by all instances and created lazily. get removes each entry, so each socket goes to
	 * at most one requester.
	 */
	private static Hashtable<String,Socket> i3fpAnswersConnections = null;
	/**
	 * Guarded by the table's monitor; it rises with each registration and falls when waitForAnswer
	 * uses a pending notification.
	 */
	private static int notifiedAnswers = 0;
	
//*+	
	public RemoteI3FPRequestClient(Socket theClient)
	{
		id="";
		try
		{
			client = theClient;
			
			// The id is read before the socket is stored; if reading fails, the socket is closed
			// and never registered.
			getAnswerId();
			initAnswers();
			i3fpAnswersConnections.put(id,client);
			
			synchronized(i3fpAnswersConnections)
			{
				RelayLogger.fine("notify answers");
				i3fpAnswersConnections.notifyAll();
				notifiedAnswers++;
			}
		}
		catch(PssInternalException ex)
		{
			RelayLogger.warning
				(
				1000056,
				(Object[])null,
				ex
				);
			try{client.close();}catch(IOException e){}
		}
	}

	private void initAnswers()
	{
		if(i3fpAnswersConnections == null)
		{
			makeAnswers();
		}
	}

	private void getAnswerId() throws PssInternalException
	{
		InputStream in;
		int read;
		
		try
		{
			in = client.getInputStream();
		}
		catch(IOException e)
		{
			throw 
				new InfraException
					(e,
					"cannot get i3fp answer");			
		}
		// For the bytes "abc123\r\n\r\n", the loop stops after the second CRLF and the substring
		// leaves "abc123".
		while(!id.endsWith("\r\n\r\n"))
		{
			try
			{
			read=in.read();
			}
			catch(IOException e)
			{
				throw 
					new InfraException
						(e
						,"cannot get answer id");			
			}
			if(read == -1)
			{
				throw new InfraException
					(null
					,"answer prematualy ended");				
			}
			id+=(char)read;
		}
		id=id.substring(0,id.indexOf("\r\n\r\n"));
	}

	private synchronized void makeAnswers()
	{
		if(i3fpAnswersConnections == null)
		{
			i3fpAnswersConnections = new Hashtable<String,Socket>();
		}
	}
	
	public static Socket get(String id)
	{
		if(i3fpAnswersConnections == null)
		{
			return null;
		}
		// Returns null while the id is not yet registered; removing the entry hands the socket out
		// only once.
		return i3fpAnswersConnections.remove(id);
	}
	
	public static void waitForAnswer(int timeout) 
		throws PssInternalException
	{
		int times=0;
		
		// Polls once a second for the table to exist and throws after 30 failed checks.
		while(i3fpAnswersConnections == null)
		{
			RelayLogger.fine("answers is still null");
			if (times == 30)
			{
				throw new InfraException
					(null,"no answer connection from I3FP");
			}
			
			// sleep just 1 sec
			try
			{
				times++;
				Thread.sleep(1000);
			}
			catch(Exception e){}
		}
		
		try
		{
			synchronized(i3fpAnswersConnections)
			{
				RelayLogger.fine("check wait to notify from answers ?");
				// With a notification pending, one is used and the call returns at once. Otherwise
				// it waits up to timeout ms. Either way the caller checks get again. For example,
				// two registrations with no waiter leave a count of 2, so the next two calls do
				// not wait.
				if(notifiedAnswers == 0)
				{
					RelayLogger.fine("wait to notify from answers ?");
					i3fpAnswersConnections.wait(timeout);
				}
				else
				{
					notifiedAnswers--;
				}
			}
		}
		catch(InterruptedException e){}
	}
}

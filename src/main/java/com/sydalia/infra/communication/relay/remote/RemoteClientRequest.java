package com.sydalia.infra.communication.relay.remote;

import com.sydalia.infra.communication.core.server.HttpInputStream;
import com.sydalia.infra.communication.relay.RelayLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** the class relays a single client request through the i3fp
 */
public class RemoteClientRequest extends Thread 
{
	private Socket client;
	private Socket answer;
	
//*+	
	/**
	 * @param theClient
	 */
	public RemoteClientRequest
		(
		Socket theClient
		) 
	{
		client = theClient;
	}
	
	public void run() 
	{
		// Both sockets are closed whatever happens. If no answer arrived, answer is null and
		// terminateSocket swallows the resulting exception.
		try
		{
			routeData();
		}
		catch(PssInternalException ex)
		{
			RelayLogger.warning
				(
				1000056,
				(Object[])null,
				ex
				);
		}
		finally
		{
			terminateSocket(client);
			terminateSocket(answer);
		}
	}
	
	private void terminateSocket(Socket s)
	{
		try{s.close();}catch(Exception e){}
	}
		
	private void routeData() throws PssInternalException 
	{
		// The answer connection must exist first. The whole client request, up to client EOF, is
		// forwarded before any reply is read back.
		waitForAnswer();
		
		// pass all data from client to i3fp
		routeClientToI3FP(answer);
		
		// pass all data from i3fp to client
		routeI3FPToClient(answer);		
		
		return;
	}
		
	private void waitForAnswer() throws PssInternalException 
	{
		String id;
		// wait for the answer of the i3fp.
		// while waiting the i3fp keep pinging to the relay
		id = String.valueOf(client.hashCode())+
				String.valueOf(System.currentTimeMillis());
		RelayLogger.fine("relay request - request connection: " + id);
		RemoteI3FPRequestControl.requestConnection(id);
		long start = System.currentTimeMillis();
		while(true)
		{
			RelayLogger.fine("relay request - getting id: " + id);
			answer = RemoteI3FPRequestClient.get(id);
			if(answer != null)
			{
				return;
			}
			RelayLogger.fine("relay request - id not found: " + id);
			
			// check for timeout
			long diff = (System.currentTimeMillis() - start);
			// The 30 second limit covers all polls. Each wait lasts at most 5 seconds, or less
			// when an answer is announced.
			if(diff > 30000) // wait 30sec for timeout
			{
				throw new InfraException(null,"did not get i3fp answer within timeout");
			}

			// wait for an answer on the queue of byte-socket
			RelayLogger.fine("relay request wait for answer: " + id);
			RemoteI3FPRequestClient.waitForAnswer(5000);
		}
	}

	private void routeClientToI3FP(Socket i3socket) 
			throws PssInternalException
	{
		byte []buf = new byte[1000];
		int n;
	
		try
		{	
			// The header text is re-encoded as UTF-8 and sent ahead of the body bytes.
			HttpInputStream in = 
				new HttpInputStream(client.getInputStream(),null);
			OutputStream out = i3socket.getOutputStream();
			
			// first write header
			out.write(in.getHttpHeader().getBytes("UTF-8"));
			
			// then write body
			while((n=in.read(buf))!=-1)
			{
				out.write(buf,0,n);
			}
			in.close();
			out.flush();	
			
			RelayLogger.fine("request handler - client data transferred");
		}
		catch(IOException ex)
		{
			throw new InfraException(ex,"error routing data from client to i3fp");			
		} 
	}

	private void routeI3FPToClient(Socket i3socket) 
			throws PssInternalException
	{
		byte []buf = new byte[1000];
		int n;
		
		try
		{
			InputStream in = i3socket.getInputStream();
			OutputStream out = client.getOutputStream();
			// Copies until the i3fp side closes its stream; only then is the client output
			// flushed.
			while((n=in.read(buf))!=-1)
			{
				out.write(buf,0,n);
			}
			out.flush();

			RelayLogger.fine("request handler - i3fp data transferred");
		}
		catch(IOException ex)
		{
			throw new InfraException(ex,"error routing data from i3fp to client");			
		}
	}
}

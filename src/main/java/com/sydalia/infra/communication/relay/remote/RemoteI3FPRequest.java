package com.sydalia.infra.communication.relay.remote;

import com.sydalia.infra.communication.core.server.RequestHandler;
import com.sydalia.infra.communication.relay.RelayLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Upon request handle client relay request
 */
public class RemoteI3FPRequest extends Thread
{
	private Socket client;
	
//*+
	public RemoteI3FPRequest(Socket theClient)
	{
		client = theClient;
	}
	
	public void run()
	{
		try
		{
			RequestHandler handler;
			
			// The first byte decides. Anything other than 'G' goes to the regular handler, which
			// then reads from the second byte onward.
			if (!isRelay())
			{	
				RelayLogger.fine("starting regular request handler");
				// we have a regular client-server request
				// so we are exactly taking care of it
				handler = new RequestHandler("IN",client);
				new Thread(handler).start();
			}
			else 
			if(readStartSign())
			{
				RelayLogger.fine("creating request -> control");
				int timeout=readPingTimeout();
				
				// it is the relay i3fp control process
				// we open a controller
				// for pinging to the i3fp
				// and handle client we pass to the i3fp
				// as needed
				new RemoteI3FPRequestControl(client,timeout);				
			}
			else
			{
				RelayLogger.fine("creating request -> client");
				// it's a client ready message to write to the i3fp
				new RemoteI3FPRequestClient(client);
			}		
		}
		catch(PssInternalException ex)
		{
			ex.printMessageStackTrace();
			// On a protocol or read failure the connection is dropped here.
			try{client.close();}
			catch(IOException e){}
		}
	}

//*+
	private int readPingTimeout() throws PssInternalException
	{
		int i;
		String timeout="";
		InputStream in;
		
		try
		{
			in=client.getInputStream();
			// Reads byte by byte up to the first CRLF, e.g. "60\r\n" gives 60. A non-numeric value
			// throws NumberFormatException, which the catch in run does not handle.
			while(!timeout.endsWith("\r\n"))
			{
				i=in.read();
				if(i==-1)
				{
					throw new InfraException
						(null
						,"unexpected EOF while reading ping timeout"
						);
				}
				timeout+=(char)i;
			}
		}
		catch(IOException e)
		{
			throw new InfraException
				(e
				,"error reading ping timeout"
				);
		}
		timeout=timeout.substring(0,timeout.indexOf("\r\n"));
		return Integer.valueOf(timeout);
	}
	
	private boolean isRelay() throws PssInternalException
	{
		int firstCharI;
		char firstChar;
		try
		{
			firstCharI = client.getInputStream().read();			
		}
		catch(IOException e)
		{
			throw new InfraException
				(e
				,"error getting socket input stream");
		}
		
		if(firstCharI == -1)
		{
			throw new InfraException(null,"inmature EOF on relay header");
		}
		
		firstChar = (char)firstCharI;
			
		if(firstChar=='G')
		{
			// Did not read more, this might be
			// part of the GET HEADER
			return true;
		}
		return false;
	}
	
	private boolean readStartSign() throws PssInternalException
	{
		StringBuffer buf = new StringBuffer();
		InputStream in;
		
		try
		{
			in = client.getInputStream();
		}
		catch(IOException e)
		{
			throw new InfraException(e,"not according to protocol");
		}
		
		int i; 
		// 16 + 7 - 1 = 22 bytes: the rest of the request line after the 'G' already read (15) plus
		// seven more. For a non-CONTROL connection those seven bytes are consumed and are not seen
		// by the id reader.
		int totalLen 
			= "GET / HTTP/1.1\r\n".length() + "CONTROL".length()-1;
		
		for(i=0;i<totalLen;i++)
		{
			int read;
			
			try
			{
				read = in.read();
			}
			catch(IOException e)
			{
				throw new InfraException(e,"not according to protocol");
			}
			
			if(read == -1)
			{
				throw 
					new InfraException
						(null
						,"not according to protocol");
			}
			buf.append((char)read);
		}
		String got = buf.toString();
		
		RelayLogger.fine("remote got header:" + got);
		
		// Compared without the leading 'G', which isRelay already consumed.
		if(!got.startsWith("GET / HTTP/1.1\r\n".substring(1)))
		{
			throw 
				new InfraException
					(null
					,"not according to protocol");			
		}

		if(got.endsWith("CONTROL"))
		{
			return true;
		}
		return false;
	}



}

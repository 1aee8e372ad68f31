package com.sydalia.infra.communication.relay.remote;

import com.sydalia.infra.communication.relay.RelayLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.EnhancedTime;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on the relay port and hands every accepted
 * connection to a {@link RemoteI3FPRequest}.
 */
public class RelayListener extends Thread
{
// class members
	private int m_serverPort;
    private ServerSocket  server;

// public methods
    //*+
	public RelayListener
		(
		int port
		)
		throws PssInternalException
	{
		int currTry;
		
		m_serverPort=port;
		
		// Binding is tried up to ten times with a 5 second pause between tries, so a busy port can
		// block the constructor about 45 seconds before it throws.
		currTry=1;
		while(true)
		{
			try
			{
                server = new ServerSocket(m_serverPort);		
				break;
			}
			catch(Exception e)
			{
				if(currTry>=10)
				{
					throw new InfraException 
						(e
						,"cannot listen on port " + port
						);
				}
				EnhancedTime.sleep(5000);
				currTry++;
			}
		}
	}


    //*+
    /** 
     * Server main loop.
     */
    public void run() 
    {
		RelayLogger.info
			(
			1000060,
			new Object[] { new Integer(m_serverPort)
						 }
			);
        while(true) 
        {            
            try 
            {// server.accept() is thread safe hence, no need for synchronization
                Socket client;
                client = server.accept();
                // Each accepted socket gets its own thread, so a slow peer never holds up accept.
                // Any failure is logged and the loop keeps accepting forever.
                new RemoteI3FPRequest(client).start();
            } 
            catch(Throwable t) 
            {
				RelayLogger.warning
					(
					1000056,
					(Object[])null,
					t
					);
            }       
        }
    }
}

/*
 * Opens a server socket and then accepts clients forever, handing each one to its own
 * RemoteClientRequest thread. That thread asks the i3fp for an answer connection and copies data
 * both ways. The port is the registry relay port when this is an i3fp machine outside the main
 * JVM. Otherwise it is the i3fp server port from the site configuration.
 */
package com.sydalia.infra.communication.relay.remote;

import com.sydalia.infra.communication.relay.RelayLogger;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts client connections and relays each one
 * to the i3fp through a {@link RemoteClientRequest}.
 */
public class RemoteRelay extends Thread
{
// class members
	private int m_port;
    private ServerSocket server;
    
//*+
    public RemoteRelay() throws PssInternalException
    {
        if(isProxyServer())
        {
        	m_port = 
        		QuickRegistry.getValueInt
        			("/registry/products/infrastructure/" +
        			 "relay/settings/port");

        }
        else
        {
            m_port = (new SiteConfigParms()).getI3FPServerPort();
        }
        try 
        {
            // A bind failure is thrown at once, with no retry.
            server = new ServerSocket(m_port);
        } 
        catch (Exception ex) 
        {
            throw new InfraException
                (ex,"cannot listen on port(" + m_port + ")");
        }
    }
    
    private boolean isProxyServer() throws PssInternalException
    {
        SiteConfigParms siteConfigParms = new SiteConfigParms();
        // Both conditions must hold: an i3fp machine and not the main JVM.
        if(siteConfigParms.isI3fpMachine()&&!MainThread.isMainJvm())
        {
            return true;
        }
        return false;
    }

///*+
    /** 
     * Server main loop.
     */
    public void run() 
    {
		RelayLogger.info
			(
			1000058,
			new Object[] { new Integer(m_port)
						 }
			);
        while(true) 
        {            
            // Any failure in accept or in starting a thread is logged, and the loop keeps
            // accepting.
            try 
            {// server.accept() is thread safe hence, no need for synchronization
                Socket client;
                client = server.accept();
                new RemoteClientRequest(client).start();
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

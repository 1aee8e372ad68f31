package com.sydalia.infra.communication.core.server;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.setup.components.installers.server.SetupFile;
import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.os.OsProcessByInsight;
import com.sydalia.shared.util.os.OsProcessesByInsight;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * the main listener thread. getting the client sockets and putting them
 * on the queue.
 */
public class Listener extends Thread
{
	// the port we are listening.
	private int m_port;
	// the product we reside in.
	private String m_product;
	// if we are requested to stop, this will stop the listening loop.
	private volatile boolean m_stopListen = false;
	// the socket we are listening on.
	private ServerSocket m_listener;
	// the queue holding the accepted client sockets.
	private ListenerClients m_queue;
	private CommunicationLogger m_logger;
	
	/**
	 * Only the first run() skips binding, since the constructor already bound the port.
	 */
	private boolean m_firstTime = true;
	
	/**
	 * constructor - perform listen - if fail (throws exception) then it is fatal error.
	 * the thread was not started.
	 * 
	 * @throws PssInternalException
	 */
	public Listener(String product, int port, boolean daemon, CommunicationLogger logger, 
			ListenerClients queue) throws PssInternalException
	{
		super("CommunicationListener(" + product + ")");
		m_port = port;
		m_product = product;
		m_logger = logger;
		m_queue = queue;
	    
	    // Binding in the constructor lets a taken port fail at creation time rather than inside
	    // the thread.
	    setDaemon(daemon);
	    
	    try
	    {
	    	// just try binding the port.
	    	// if this throw exception - then it will not start at all.
	    	doListen();
	    }
	    catch (Exception e)
	    {
	    	throw new CommunicationException("error starting listener", e);
	    }
	}
	
	/**
	 * should do the listen.
	 * facilitate retry since we might eventually see that the port is taken,
	 * and we want to retry for later.
	 * 
	 * @throws exception in case cannot bind after retries.
	 */
	private void doListen() throws Exception
	{
		// the address we want to bind the local port for the listener.
		// normally you might not want to set it
		String bindAddress = new SetupFile().getBindListenerAddress();
		
		// when the port is taken, we want to sleep some time until we will reuse it.
		int sleepSeconds = 3;
		// how many times do we want to retry
		int tryAmount = 20;
		
		while (true)
		{
			try
			{
				if (new EnhancedString(bindAddress).isEmptyOrNull())
				{
					// bind on all local addresses - this also
					// allows remote connection for admin reasons.
					m_listener = new ServerSocket(m_port);
				}
				else
				{
					// listen on the given address
					InetAddress address = InetAddress.getByName(bindAddress);
					// A backlog of 0 tells ServerSocket to use its default queue length.
					m_listener = new ServerSocket(m_port, 0, address);
				}
				break;
			}
			catch (Exception e)
			{
				tryAmount--;
				
				// The sleep also comes before the final failure, so the last attempt costs an
				// extra 3 seconds. Altogether that is 20 attempts, about 60 seconds.
				EnhancedTime.sleep(sleepSeconds*1000);
				
				if (tryAmount <= 0)
				{
					throw new CommunicationException("error starting server on port " + m_port, e);
				}
				
				// failed to bind. probably port is taken.
				// log the processes and the port usage and try again.
				
				String data = getProcessesData(m_port);
				
				// Diagnostics are logged only for failures that will be retried, since the last
				// one throws first.
				new CommunicationLogger(m_product).getLogger().log(
					Level.CONFIG, "1000039", "bind failed, retrying", new Object[] {m_product, m_port, sleepSeconds}, new Object[] {data}, e);
			}
		}
		
		int myPort = m_listener.getLocalPort();
		// The actual bound port is recorded, which matters when m_port is 0 and the system picks a
		// port.
		PortsData.addProductPort(m_product, myPort);
		
		m_logger.logInfo("1000001", "starting listener", new Object[] {m_product, new Integer(myPort)});
	    
	    // the accept timeout lets the accept loop check periodically
	    // whether it was requested to stop.
	    try { m_listener.setSoTimeout(5000); } 
	    catch (SocketException e)
	    { 
	    	m_logger.logWarning("1000008", "unable to set socket timeout", null, e);
	    }
	}
	
	
	public static String getProcessesData(int port)
	{
		try
		{
			// Collecting diagnostics never throws. A failure is returned as stack trace text, so
			// it cannot hide the bind error.
			return getProcessesDataWrapped(port);
		}
		catch (Exception e)
		{
			return PssInternalException.getMessageStackTrace(e, true);
		}
	}
	
	private static String getProcessesDataWrapped(int port) throws PssInternalException
	{
		StringBuilder result = new StringBuilder();
		
		OsProcessesByInsight objects = new OsProcessesByInsight();
		
		for (OsProcessByInsight process : objects.getProcesses().values())
		{
			result.append(process.getCommandLine());
			result.append('\n');
		}
		
		return getNetstat(port) + "\n\n" + result.toString();
	}
	
	private static String getNetstat(int port) throws PssInternalException
	{
		Command command = new Command("netstat -na");
		command.run();
		
		String netstat = command.getAllResult();
		
		String portString = Integer.toString(port);
		
		StringBuilder result = new StringBuilder();
		
		LineNumberReader reader = new EnhancedString(netstat).getLineNumberReader();
		
		while (true)
		{
			String line;
			
			try
			{
				line = reader.readLine();
			}
			catch (Exception e)
			{
				throw new InfraException(e, "read failed");
			}
			
			if (line == null)
			{
				// the end of the file.
				return result.toString();
			}
			
			// This is a plain substring match, so port 80 also picks up lines for 8080 and
			// similar.
			if (line.contains(portString))
			{
				result.append(line);
				result.append('\n');
			}
		}
	}
	
	private void closeClient(Socket client)
	{
		try { client.close(); } catch (Throwable ee){}
	}
	
	/**
	 * can throw any throwable - the caller handles it.
	 * accept timeouts are ignored.
	 */
	private void acceptInternalWork() throws Throwable
	{
		Socket client = null;
		
		try
		{
			client = m_listener.accept();
		}
		catch (InterruptedIOException e)
		{
			// we can quickly ignore this as this is the timeout and not
			// a real problem
		}
	    
		// work - if we succeeded to connect with our client
		if (client != null)
		{
			try
			{
				m_queue.addClient(client);
			}
			catch (Throwable e)
			{
				// If the socket cannot be queued, it is closed so it does not leak. The error is
				// still rethrown and logged.
				closeClient(client);
				throw e;
			}
		}
	}
	
	/**
	 * the main loop. just listen - and put each accepted client on the queue.
	 */
	private void doAccept()
	{
		while (!m_stopListen)
		{
			try
			{
				acceptInternalWork();
			}
			catch (Throwable e)
			{
				// just ignore this and continue to listen.
				// take little sleep since the error can be a recurring one.
				try
				{
					m_logger.logWarning("1000009", "throwable in listener loop, continue to listen.", null, e);
					
					// Pausing after an error stops an error that keeps repeating from spinning the
					// loop and flooding the log.
					EnhancedTime.sleep(1000);
				} 
				catch (Throwable e1)
				{} 

			}
		}
	    
	    try
	    {
	    	// close the listening socket - a failure is only logged.
	    	m_listener.close();
	    } 
	    catch (IOException e) 
	    { 
	    	m_logger.logFine("Error stopping listener",e); 
	    }
	    
	    m_logger.logInfo("1000002", "stopping listener", new Object[] {m_product});
	}
	
	/**
	 * main loop on the socket to accept from clients.
	 * the first listen is performed by the constructor.
	 */
    @Override
    public void run()
    {
    	try
    	{
    		if (m_firstTime)
    		{
    			// listen already performed in constructor .
    			m_firstTime = false;
    		}
    		else
    		{
    			// if we are re-running, do the listen again - 
    			// exceptions rising in this listen are caught
				// by the main surrounding try as well.
    			doListen();
    		}
    		
    		doAccept();
    	}
    	// reached only if the listener failed
    	catch (Throwable e)
    	{
    		m_logger.logSevere("1000003", "failure in listener - communication listener is down", null, e);
    	}
    }
	
	/**
	 * stop the listen loop - will cause the server thread to shut down
	 */
	public void stopListen()
	{
		// Setting the volatile flag is what stops the thread. notifyAll wakes anything waiting on
		// this object.
		m_stopListen = true;
		
		synchronized (this)
		{
			notifyAll();
		}
	}

}

/*
 * Accepts TCP client connections on a configured port and hands each connection to its own
 * SocketDataHandler thread. beforeLoop binds the server socket, falling back to any free port, and
 * publishes the bound port through the settings' port-file writer. doTask then accepts one client
 * per call. Handlers are kept in a set that is shared with socketDataHandlerTerminated and guarded
 * by synchronizing on the set itself. stop closes the listener and stops the live handlers, and
 * afterLoop releases the sockets and deletes the port file.
 */
package com.sydalia.end2end.collector.InputManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.collector.CollectorLoopTask;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.IVPUtils.IVPParameter;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class SocketListener extends CollectorLoopTask
{
	SocketListenerSettings	sockSettings;
	ServerSocket			serverSocket	= null;
	DatagramSocket			datagramSocket	= null;

	int						localPort;
	/**
	 * Only used to number handler thread names, so the first thread is "tcp-listener-1".
	 */
	int						countThreads	= 0;
	/**
	 * clientsConnected and clientsDisconnected only ever increase, and dumpStatistics derives the
	 * live count from their difference.
	 */
	int						clientsConnected = 0;
	int						clientsDisconnected = 0;
	/**
	 * Set true only after beforeLoop has bound the port, and reported by runIVP while false.
	 */
	boolean 				isSocketOpen;
	
	/**
	 * Holds each handler started by doTask until it reports termination, and every access to it
	 * synchronizes on the set.
	 */
	HashSet<SocketDataHandler>  hashSetDataHandlers;
	

	public SocketListener(SocketListenerSettings sockSet, AppLogger appLogger)
	{
		sockSettings	= sockSet;
		logger			= appLogger;
		isSocketOpen    = false;
		this.hashSetDataHandlers  = new HashSet<SocketDataHandler>();
	}

	@Override
	public void setLogger() throws Exception
	{
		// leave it empty. don't have to do this
	}

	@Override
	public boolean init() throws Exception
	{
		// Only flips the flag, so a second call does nothing, and refreshConf clears the flag so
		// that init runs again.
		if (bAlreadyInit)
		{
			return bAlreadyInit;
		}
		bAlreadyInit = true;
		return true;
	}

	@Override
	public void refreshConf() throws Exception
	{
		bAlreadyInit = false;
		init();
	}

	@Override
	protected void beforeLoop() throws Exception
	{
		
		try
		{
			localPort = sockSettings.getSocketPort();
			// socket type 0 is TCP, 1 is UDP
			if (sockSettings.getSocketType() == 0)			
			{
				try
				{
					// Binding the configured port can fail when the port is already in use, which
					// the catch below handles.
					serverSocket = new ServerSocket(localPort);
				} catch (IOException ex)
				{				
					logger.config("6551074", "could not bind default port " + localPort, new Object[] { localPort });
					logger.fine(ex);
					// Port 0 asks the OS for any free port, so the listener still starts, but on a
					// port that differs from the configured one.
					serverSocket = new ServerSocket(0);
				}
				// Reads back the port actually bound, so after the fallback localPort holds the
				// OS-chosen port rather than the configured one.
				localPort = serverSocket.getLocalPort();
				if (sockSettings.getPortFileWriter() != null)
				{
					try{
					  // Publishes the bound port to the configured port file, and a missing file
					  // is only logged so that startup continues.
					  sockSettings.getPortFileWriter().write(localPort, sockSettings.getPortFile());
					}catch(FileNotFoundException e){
						logger.config("could not update file '" +sockSettings.getPortFile() + "'");
					}
				}
			}
			else if (sockSettings.getSocketType() == 1)
			{
				// Neither this exception nor the one below is an IOException, so they leave
				// beforeLoop without the severe log and isSocketOpen stays false.
				throw new Exception("UDP sockets not implemented");
			}
			else 
			{
				throw new Exception("Unsupported socketType: " + sockSettings.getSocketType());
			}

		} catch (IOException ex)
		{
			// Logged before rethrowing so that the failing port is recorded even though the
			// exception ends startup.
			logger.severe("9550102", "Could not listen on port " + localPort, localPort);
			isSocketOpen = false;
			throw ex;
		}
		logger.info("9550101", "Socket listenere started with port " + localPort, localPort);

		// change thread name to contain the port number
		Thread.currentThread().setName("Socket listener on port " + localPort);
		// Set last, so the flag is true only when every step above has succeeded.
		isSocketOpen = true;
	}

	private void stopAllDataHandlerThreads()
	{
		if (hashSetDataHandlers == null)
			return;
		if (hashSetDataHandlers.size()==0)
			return;
		
		ArrayList<SocketDataHandler> handlers;
		synchronized (hashSetDataHandlers)
		{
			// Copies the set under the lock and stops the handlers outside it, so the set may
			// change while the handlers are being stopped.
			handlers = new ArrayList<SocketDataHandler>(hashSetDataHandlers);
		}
		Iterator<SocketDataHandler> iter = handlers.iterator();
		while(iter.hasNext())
		{
			SocketDataHandler dh = iter.next();
			dh.stop();
		}
		
	}
	@Override
	public void stop()
	{
		super.stop();
		
			// Closing the server socket makes a blocked accept in doTask throw a SocketException,
			// which doTask logs at fine level.
			try
			{
				// close listener
				serverSocket.close();
				//stop data handlers
				stopAllDataHandlerThreads();
			}
			catch (IOException ex)
			{			
				logger.severe(ex);
			}
		
	}

	@Override
	protected void afterLoop() throws Exception
	{
		if (serverSocket != null)
			serverSocket.close();
		if (datagramSocket != null)
			datagramSocket.close();
		// Removes the port file written in beforeLoop, so that it does not stay behind after the
		// listener has closed.
		if (sockSettings.getPortFileWriter() != null)
		{
			sockSettings.getPortFileWriter().delete(sockSettings.getPortFile());										
		}
		logger.config("closing port: " + localPort);

	}

	@Override
	public void doTask()
	{
		try
			{				
				if (serverSocket != null)
				{
					// Blocks until a client connects, so each doTask call serves at most one new
					// connection.
					Socket clientSoc = serverSocket.accept();
					logger.fine("client connected");
					clientsConnected++;
					// Each handler receives this listener so that it can report back through
					// socketDataHandlerTerminated.
					SocketDataHandler dataHandler = new SocketDataHandler(clientSoc, sockSettings, this, logger);
					dataHandler.init();
					// Registers the new handler, which socketDataHandlerTerminated removes.
					CollectorRunTime.getControlManager().addControllable(dataHandler);
					// let dataHandler run on a whole new thread.
					Thread t = new Thread(dataHandler, "tcp-listener-" + (++countThreads));
					t.start();
					synchronized (hashSetDataHandlers)
					{
						hashSetDataHandlers.add(dataHandler);
					}
				}
				else if (datagramSocket != null)
				{
					//TODO: implement UDP dataHandler
				}

			} catch (SocketException ex)
			{
				// Expected when stop closes the socket during accept, so it is logged at fine
				// level rather than severe.
				logger.fine("server socket exception for port '" + localPort + "'",ex);
				
			
			} catch (Exception ex)
			{
			
				logger.severe(ex);
			}
	}

	public int getPort()
	{
		return localPort;
	}

	public SocketListenerSettings getSocketListenerSettings()
	{
		return sockSettings;
	}

	void socketDataHandlerTerminated(SocketDataHandler dataHandler)
	{
		// Counting inside the same lock as the removal keeps clientsDisconnected in step with the
		// set.
		synchronized (hashSetDataHandlers)
		{
			clientsDisconnected++;
			hashSetDataHandlers.remove(dataHandler);
		}
		CollectorRunTime.getControlManager().removeControllable(dataHandler);
	}

	@Override
	public void dumpStatistics() throws Exception
	{
		
		String logName = sockSettings.getLogName();
		StringBuilder sb = new StringBuilder(1024);
		E2EUtils.appendTimeString(sb);
		sb.append("Statistics: clientsConnected = ").append(clientsConnected);
		sb.append(" clientsDisconnected = ").append(clientsDisconnected);
		// For example, 5 connected and 2 disconnected gives currentlyConnected = 3.
		sb.append(" currentlyConnected = ").append(clientsConnected-clientsDisconnected);
		sb.append(" ").append(sockSettings.counters.toString());
		// Writes the statistics line, with the shared record counters appended, to the file named
		// by the settings' log name.
		E2EUtils.createFileWithContent(logName, sb.toString());
		
	}

	@Override
	public void runIVP(AbstractInstanceInfo instanceID, String agent, ArrayList<IVPResult> ivpResult, boolean printInstInfo)
	{
		if(!isSocketOpen)
		{
			String description = "Collector Socket listner is closed. [port: %port%]";
			IVPResult result = new IVPResult("", description);
			// Reports the configured port rather than localPort, so after the fallback it can
			// differ from the port that was actually bound.
			result.addParameter(new IVPParameter("port",String.valueOf(sockSettings.getSocketPort())));
			ivpResult.add(result);
		}
	}

}

/*
 * Handles the i3fp's control connection. The constructor adds the instance to a static set and
 * then pings the i3fp in the calling thread. It repeats one ping per half of the given timeout
 * until a send fails, so the constructor returns only then. requestConnection picks a registered
 * control and sends it a request line carrying an id, asking the i3fp to open an answer
 * connection. A failed send closes that control's socket and removes it from the set.
 */
package com.sydalia.infra.communication.relay.remote;

import com.sydalia.infra.communication.relay.RelayLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashSet;

/**
 * Control connection from the i3fp: keeps pinging it
 * and asks it for new answer connections.
 */
public class RemoteI3FPRequestControl 
{
	/**
	 * Created under the class lock and never set back to null.
	 */
	private static HashSet<RemoteI3FPRequestControl> 
		controlConnections = null;
	
	private Socket i3fpControlSocket;
	private int timeout;
	
	public RemoteI3FPRequestControl(Socket s,int t)
	{
		i3fpControlSocket = s;
		// The timeout arrives in seconds and becomes half of it in ms: 60 gives 30000, and 1 gives
		// 500.
		timeout=t*1000/2;
		updateReady();
		RelayLogger.info(1000055,null);
		pingLoopToI3FP();
	}

//*+
	private synchronized void updateReady()
	{
		// The class lock guards every access to the shared set.
		synchronized(RemoteI3FPRequestControl.class)
		{
			if(controlConnections==null)
			{
				controlConnections = new HashSet<RemoteI3FPRequestControl>();
			}
			controlConnections.add(this);
		}
	}
	
	private void pingLoopToI3FP()
	{
		try 
		{
			while(true)
			{
				pingOnce();
				waitHalfTimeout();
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
		}
	}
	
	private void waitHalfTimeout()
	{
		// wait half of the ping timeout on a private object
		Object o=new Object();
		// Nothing notifies this local object, so the wait lasts the full timeout unless the thread
		// is interrupted.
		synchronized(o)
		{
			try
			{
				o.wait(timeout);
			}
			catch(InterruptedException e)
			{
				RelayLogger.fine
					(
					"interrupted during wait",
					e
					);			
			};
		}			
	}
	
	private void pingOnce() throws PssInternalException
	{
		// Each ping is a fixed request whose body is PING, ended by a blank line.
		RelayLogger.fine("pinging to i3fp");
		// we are pinging the i3fp
		sendToServer("GET / HTTP/1.1\r\nPING\r\n\r\n");
	}

	//*+
	public static void requestConnection(String id) 
		throws PssInternalException
	{
		RemoteI3FPRequestControl control;
		synchronized(RemoteI3FPRequestControl.class)
		{
		if(controlConnections == null)
		{
			throw new InfraException(null,"relay not ready");
		}
		
		// The set can be empty after every control has been removed by failed sends.
		if(controlConnections.size() == 0)
		{
			throw new InfraException(null,"relay not ready");			
		}

		// Takes the first element in HashSet iteration order, which is unspecified.
		control = 
			controlConnections.iterator().next();
		}
		
		// Sent outside the class lock. For id "12345" the bytes are "GET /
		// HTTP/1.1\r\n12345\r\n\r\n". sendToServer locks the control, so a ping and a request
		// never mix their bytes.
		control.sendToServer
				("GET / HTTP/1.1\r\n" + id + "\r\n\r\n");
		
		RelayLogger.fine("requested from i3fp id:" + id);
	}
	

//*+	
	private synchronized void sendToServer(String msg) 
		throws PssInternalException
	{
		try
		{
			OutputStream out = i3fpControlSocket.getOutputStream();
			out.write(msg.getBytes("UTF-8"));
			out.flush();
		}
		catch(IOException e)
		{
			// Removed before throwing, so requestConnection no longer picks this control and its
			// ping loop ends.
			removeMe();
			throw 
				new InfraException
					(e
					,"cannot send control to i3fp");
		}
	}
	
	private void removeMe()
	{
		try
		{
			i3fpControlSocket.close();
		}
		catch(IOException e){}
		synchronized(RemoteI3FPRequestControl.class)
		{
			controlConnections.remove(this);
		}
	}

	//*+
	public static boolean isReady()
	{
		// True once any control has ever registered, even if the set is now empty.
		if(controlConnections != null)
		{
			return true;
		}
		return false;
	}
	
 }

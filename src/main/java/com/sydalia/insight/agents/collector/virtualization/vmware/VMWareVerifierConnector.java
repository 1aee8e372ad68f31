/*
 * Tests a VMware SDK connection by passing command-line-style arguments to ExtendedAppUtil,
 * connecting, and turning failures into negative codes. A successful connection goes to the
 * connection manager only if one is present.
 */
package com.sydalia.insight.agents.collector.virtualization.vmware;

import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionParams;
import com.sydalia.insight.agents.collector.virtualization.connection.Connector;
import com.vmware.apputils.ArgumentHandlingException;
import com.vmware.apputils.version.ExtendedAppUtil;

import java.net.UnknownHostException;
import java.rmi.RemoteException;

public class VMWareVerifierConnector extends Connector
{
	public VMWareVerifierConnector(ConnectionParams params)
	{
		// With a null connection manager, addConnectionToConnectionManager does nothing.
		super(params,null);
	}
	
	private String buildConnectionString(String host, int port,boolean useSSL)
	{
		return "http" + (useSSL?"s":"") + "://" + host + ":" + port + "/sdk"; 
	}
	
	@Override
	public int connect()
	{
		String connectionString =  buildConnectionString(connectionParams.host, connectionParams.port, connectionParams.useSSL);
		
		int returnCode = 0; 

		String user = connectionParams.user;
		String pass = connectionParams.pass;

		// The last slot stays an empty string unless certificate checks are turned off below.
		String [] args = {
				"--url",
				connectionString,
				"--username",
				user,
				"--password",
				pass,
				""
		};
		
		// The certificate check is skipped only when SSL is on and certificates are not used.
		if(connectionParams.useSSL && !connectionParams.useCert)
			args[6] ="--ignorecert";
		
		try 
		{
			ExtendedAppUtil connection = ExtendedAppUtil.initialize("Precise connection", args);
			connection.connect();
			addConnectionToConnectionManager(connection);
		} 
		catch (RemoteException re) 
		{
			// The cause picks the code: -1 for an unknown host, -2 for an argument error, -5 for
			// anything else.
			Throwable cause = re.getCause();
			if(cause instanceof UnknownHostException)
			{
				returnCode = -1;
			}
			else if(cause instanceof ArgumentHandlingException)
			{
				returnCode = -2;
			}
			else
			{
				returnCode = -5;
			}
		} 
		catch (Exception et) 
		{
			returnCode = -5;
		}
		
		return returnCode;
	}
	
	
	@Override
	public void disconnect()
	{
		// Any exception, including one from getting the connection, is swallowed and leaves
		// isConnected unchanged.
		try
		{
			ExtendedAppUtil cb = (ExtendedAppUtil) connectionManager.getConnection();
	        cb.disConnect();
	        isConnected = false;
		}
		catch(Exception e)
		{
		}			
	}

	public void addConnectionToConnectionManager(ExtendedAppUtil connection)
	{
		if(connectionManager != null)
			connectionManager.addConnection(connection);
	}
}

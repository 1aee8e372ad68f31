/*
 * Checks whether a host and port are ready for a listener installation by combining a raw socket
 * probe, an unencrypted "PING"/"PONG" exchange, a version and crypt-id check through
 * ListenerIdCheck, and database lookups that compare the server's reported focal-point address
 * with the known proxies. verifyOkForInstallation is the main path: a successful ping leads to the
 * version, listener-ownership and encryption checks in that order, and a failed ping is classified
 * according to isBeforeBaInstalled. isOkForInstallation wraps it, turning any failure into a
 * UiMessage kept in m_lastError, so getLastError and isDetectedDown are meaningful only after it
 * has run.
 */
package com.sydalia.infra.setup.core.server;

import com.sydalia.infra.communication.core.client.SiteConfiguration;
import com.sydalia.infra.communication.core.streams.crypt.CryptStreamFactory;
import com.sydalia.infra.communication.services.ListenerIdCheck;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ServerCheck
{
	private String m_serverFullName;
	private int m_port;
	/**
	 * Set only when isOkForInstallation catches a failure, from the exception through
	 * PssInternalException.getError.
	 */
	private UiMessage m_lastError;
	/**
	 * Written by verifyOkForInstallation: false when the ping answers, true when it fails; stays
	 * false until that method first runs.
	 */
	private boolean m_serverDown;
	
    public ServerCheck (String serverFullName, int port)
    throws PssInternalException
    {
		m_serverFullName = serverFullName;
		m_port = port;
    }
    public ListenerIdCheck verifyCurrentVersion ()
    throws PssInternalException
    {
    	// The ListenerIdCheck is returned after verification so verifyEncryptionOk can read the
    	// server's crypt id from it.
    	ListenerIdCheck idCheck = new ListenerIdCheck (m_serverFullName,m_port);
    	idCheck.verifyCurrentVersion ();
    	return (idCheck);
    }
    public void verifyPortFree ()
    throws PssInternalException
    {
    	if (!isPortFree ())
    		throw new InfraException (null,"port " + m_port + " on server " + m_serverFullName + " is already used by another application.");
    }
    public boolean isPortFree ()
    throws PssInternalException
    {
        // A completed connect means something already listens, so the port is taken; a refused
        // connection (ConnectException) means free, and any other failure is raised rather than
        // guessed.
        try
        {
        	Socket socket = new Socket (m_serverFullName,m_port);
        	// The socket exists only to probe; a failure while closing it cannot change the
        	// already-known answer, so it is ignored.
        	try { socket.close (); } catch (Exception ex) {}
        	return (false);	
        }
        catch (ConnectException ex) { return (true); }
        catch (UnknownHostException ex) { throw new InfraException  (ex,"host " + m_serverFullName + " is unknown"); }
        catch (IOException ex) { throw new InfraException (ex,"unable to communicate with host " + m_serverFullName + "on port " + m_port); }
    }
    public void verifyPingOk (boolean encrypt)
    throws PssInternalException
    {
    	try
    	{
			// The body is the literal "PING" in UTF-8; a listener of this system replies with text
			// starting with "PONG", and any other reply means a different application owns the
			// port.
			ClientData cd = new ClientData (new ByteArrayInputStream ("PING".getBytes ("UTF-8")));
			ClientRequestor cr = new ClientRequestor ("in-ping-pong",m_serverFullName,m_port);
			cr.setEncrypt (encrypt);
			// Timeout of 1000 * 30 = 30000 ms, i.e. 30 seconds.
			cr.setTimeout (1000 * 30);
			cd = cr.sendAndReceive (cd);
			InputStream ret = cd.getReturnedInputStream ();
			String result = new EnhancedInputStream (ret).loadToString ();
			if (!result.startsWith ("PONG"))
				throw new InfraException (null,"port " + m_port + " on host " + m_serverFullName + " is used by another application");
    	}
    	catch (IOException ex)
    	{
			throw new InfraException (ex,"io error while trying to verify port " + m_port + " on host " + m_serverFullName);
    	}
    }
    //returns the ping failure, or null if the ping succeeded
    public PssInternalException checkPing ()
    {
    	// Always pings unencrypted and returns the failure instead of throwing it, so
    	// verifyOkForInstallation can inspect the error type.
    	try { verifyPingOk (false); return (null); }
    	catch (PssInternalException ex) { return (ex); }
    }
    public boolean isPingOk (boolean encrypt)
    throws PssInternalException
    {
    	try { verifyPingOk (encrypt); return (true); }
    	catch (PssInternalException ex) { return (false); }
    }
    public void verifyServerNotAlreadyInstalled (DbProxy dbProxy, String name)
    throws PssInternalException
    {
    	// A server counts as already installed only when a record with this name exists under the
    	// proxy and it also has a registered listener; either missing lets the check pass.
    	DbServer dbServer = DbServer.loadByProxyAndName (dbProxy,name,true,false);
    	if (dbServer == null) return;
    	if (!(RegisteredProductInfrastructure.containsListener (dbServer,false))) return;
    	//raise an exception with more info...
    	InfraException ex = new InfraException (null,"exists as other server");
    	// Error 17590 carries server, port and the existing server name as parameters for the UI
    	// message.
    	ex.setErrorNumber (17590);
    	ex.setParameter ("server",m_serverFullName);
    	ex.setParameter ("port",m_port);
    	ex.setParameter ("existing-server",name);
    	throw ex; 
    }
    public void verifyListenerFree ()
    throws PssInternalException
    {
    	// The server's own site configuration is read; when none is available there is nothing to
    	// compare, so the check passes.
    	SiteConfiguration serverI3fpConfiguration = SiteConfiguration.getServerSiteConfiguration (m_serverFullName,m_port,false);
    	if (serverI3fpConfiguration == null) return;
    	//a server bound to a local i3fp address is not checked
    	if (serverI3fpConfiguration.getI3fpAddress ().equals ("127.0.0.1")) return;
    	if (!(isServerConnectedToAnyProxyButNotInDb (serverI3fpConfiguration))) return;
    	//the server is bound to an i3fp that none of our proxies matches
    	InfraException ex = new InfraException (null,"belong to another i3 system");
    	ex.setErrorNumber (17693);
    	ex.setParameter ("server",m_serverFullName);
    	ex.setParameter ("port",m_port);
    	throw ex;
    }
    /**
     * Walks all proxies and matches the configuration's i3fp address and port first against each
     * proxy's full name, then against that name resolved to an IP; on the first match the server
     * is checked against that proxy's records (which may throw) and false is returned. Proxies
     * whose name cannot be resolved are skipped, and true is returned only when no proxy matched,
     * including when there are none.
     */
    private boolean isServerConnectedToAnyProxyButNotInDb (SiteConfiguration serverI3fpConfiguration)
    throws PssInternalException
    {
    	DbProxies dbProxies = DbProxies.loadAll (true);
    	for (DbProxy dbProxy : dbProxies)
    	{
    		if ((dbProxy.getFullName ().equals (serverI3fpConfiguration.getI3fpAddress ())) && (dbProxy.getPort () == serverI3fpConfiguration.getI3fpPort ()))
    		{
    			verifyServerNotAlreadyInstalled (dbProxy,serverI3fpConfiguration.getLocalName ());
    	    	return (false);	
    		}
    		try
    		{
    			String proxyServerIp = InetAddress.getByName (dbProxy.getFullName ()).getHostAddress ();
        		if ((proxyServerIp.equals (serverI3fpConfiguration.getI3fpAddress ())) && (dbProxy.getPort () == serverI3fpConfiguration.getI3fpPort ()))
        		{
        			verifyServerNotAlreadyInstalled (dbProxy,serverI3fpConfiguration.getLocalName ());
        	    	return (false);	
        		}
    		}
    		catch (UnknownHostException ex) {}
    	}
    	return (true);
    }
    public boolean canConnectToI3fp ()
    throws PssInternalException
    {
    	try
    	{
    		return (CommunicationVerifier.canGetToI3FP (m_serverFullName,m_port));
    	}
    	catch (CommunicationException ex)
    	{
    		// The CommunicationException is wrapped so callers only handle PssInternalException.
    		throw new InfraException (ex,"failed checking if server " + m_serverFullName + " can reach to i3 FocalPoint");
    	}
    }
    public void verifyConnectToI3fp ()
    throws PssInternalException
    {
    	CommunicationVerifier.verifyGetToI3FP (m_serverFullName,m_port);
    }
    public boolean isOkForInstallation (boolean isBeforeBaInstalled)
    throws PssInternalException
    {
    	try
    	{
    		// Any exception, runtime ones included, is caught below and turned into false plus a
    		// stored error.
    		verifyOkForInstallation (isBeforeBaInstalled);
        	SetupLogger.trace (m_serverFullName + " check status: server ok, listener down: " + m_serverDown);
    		return (true);
    	}
    	catch (Exception ex)
    	{
    		m_lastError = PssInternalException.getError (ex);
        	SetupLogger.trace (m_serverFullName + " check status: " + ex.getMessage ());
    		return (false);
    	}
    }
    public UiMessage getLastError ()
    {
    	return (m_lastError);
    }
    public void verifyOkForInstallation (boolean isBeforeBaInstalled)
    //for i3 we try to ping the BA. if the ping succeeds, a BA is listening on the right port.
	//we add on this check:
	//1. the current version of the existing BA
	//2. the crypt used (the crypt used by this server and the other server may be different...)
    throws PssInternalException
    {
    	// Order matters: the version check yields the ListenerIdCheck that the encryption check
    	// needs, and the listener check must see a responding server.
    	PssInternalException pingError = checkPing ();
    	if (pingError == null)
    	{
    		m_serverDown = false;
    		ListenerIdCheck idCheck = verifyCurrentVersion ();
    		verifyListenerFree ();
    		verifyEncryptionOk (idCheck);
    		return;
    	}
    	m_serverDown = true;
    	// Before installation a silent port is acceptable: an unknown host is rethrown unchanged,
    	// a connection failure returns normally, and any other ping failure means a foreign
    	// listener holds the port (error 17691).
    	if (isBeforeBaInstalled)
    	{
    		if (CommunicationConnectException.isUnknownHostError (pingError))
    			throw pingError;
    		//if we just cannot connect then its ok.
    		if (CommunicationConnectException.isConnectError (pingError))
    			return;
    		//the port is used but the target listener is other than i3...
    		InfraException ex = new InfraException (pingError,"busy by non i3 listener");
	    	ex.setErrorNumber (17691);
	    	ex.setParameter ("server",m_serverFullName);
	    	ex.setParameter ("port",m_port);
    		throw ex;
    	}
    	// After installation any ping failure, whatever its cause, is reported as listener down
    	// (error 17692).
    	InfraException ex = new InfraException (null,"listener down");
    	ex.setErrorNumber (17692);
    	ex.setParameter ("server",m_serverFullName);
    	ex.setParameter ("port",m_port);
		throw ex;
    }
	private void verifyEncryptionOk (ListenerIdCheck idCheck)
	throws PssInternalException
	{
		// The local crypt id comes from the CryptStreamFactory singleton and the server's from the
		// id check. Example: server "simple" passes with any local crypt; server "A" with local
		// "B" fails with 17575 carrying both ids.
		String myId = CryptStreamFactory.getInstance ().getCryptId ();
		String serverId = idCheck.getCryptId ();
		//a simple crypt on the server is always accepted.
		if (serverId.equals ("simple")) return;
		//for others we enforce our selves - same crypt please.
		if (myId.equals (serverId)) return;
    	InfraException ex = new InfraException (null,"server crypt invalid");
    	ex.setErrorNumber (17575);
    	ex.setParameter ("server",m_serverFullName);
    	ex.setParameter ("port",m_port);
    	ex.setParameter ("my-crypt",myId);
    	ex.setParameter ("server-crypt",serverId);
    	throw ex;
	}
    //returns true if an encrypted ping to the server fails
    public boolean isCryptXor ()
    throws PssInternalException
    {    	
    	try
    	{
        	// Pings encrypted through a fresh ServerCheck; a false result or any exception both
        	// count as the encrypted ping failing, giving true.
        	if (new ServerCheck (m_serverFullName,m_port).isPingOk (true))
    				return (false);
    		return (true);
    	}
    	catch (PssInternalException ex) { return (true); }
    }
	public boolean isDetectedDown()
	{
		return m_serverDown;
	}
}

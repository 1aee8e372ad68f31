/*
 * Finds the DbServer record matching a server given by alias, full name and port, trying several
 * lookup strategies in turn and returning the first hit. Constructor flags choose the strategies:
 * useCommunication asks the server for its local name, locateByFullName tries the full name and
 * then its IP, and findAnyServerPort both moves the name lookup first and lets lookups ignore the
 * port. mustHaveBa excludes unmonitored servers and, in locate, rejects a found server without a
 * registered listener; limitToProxy confines every lookup to that proxy's servers.
 */
package com.sydalia.infra.setup.core.server;

import com.sydalia.infra.communication.core.client.SiteConfiguration;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.net.InetAddress;
import java.util.StringTokenizer;

public class ServerLocator
{
	private String m_serverAlias;
	private String m_serverFullName;
	private int m_port;
    private DbProxy m_limitToProxy;
	private boolean m_mustHaveBa;
	private boolean m_useCommunication;
	private boolean m_locateByFullName;
	private boolean m_findAnyServerPort;

	public ServerLocator (String serverAlias, String serverFullName, Integer port, boolean useCommunication, boolean mustHaveBa, boolean locateByFullName, boolean findAnyServerPort, DbProxy limitToProxy)
	throws PssInternalException
	{
		m_serverAlias = serverAlias;
		m_serverFullName = serverFullName;
		m_useCommunication = useCommunication;
		m_mustHaveBa = mustHaveBa;
		m_locateByFullName = locateByFullName;
		m_findAnyServerPort = findAnyServerPort;
		m_limitToProxy = limitToProxy;
		// A null or zero port falls back to the default server port from SiteConfigParms and
		// forces any-port matching, since the real port is unknown.
		if ((port == null) || (port == 0))
		{
			m_port = new SiteConfigParms ().getI3FPServerPort ();
			m_findAnyServerPort = true;
		}
		else m_port = port;
	}
	public DbServer locate ()
	throws PssInternalException
	{
		DbServer server = locateServer ();
		if (server == null) return (null);
		// The listener requirement is applied after location, so a matching server without one
		// yields null rather than a search for another candidate.
		if (m_mustHaveBa)
			if (!(RegisteredProductInfrastructure.containsListener (server,false)))
			{
				SetupLogger.getLogger ().fine ("server (" + m_serverAlias + ") does not have BA");
				return (null);
			}
		return (server);
	}
	private DbServer locateServer ()
	throws PssInternalException
	{
		// With any port allowed, the name lookup runs before the communication lookup; otherwise
		// it runs after it (below), so the order depends on findAnyServerPort.
		if (m_findAnyServerPort)
		{
			DbServer server = locateByNameInDb ();
			if (server != null) return (server);
		}
		if (m_useCommunication)
		{
			DbServer server = locateByCommunicationMessage ();
			if (server != null) return (server);
		}
		if (!m_findAnyServerPort)
		{
			DbServer server = locateByNameInDb ();
			if (server != null) return (server);
		}
		//match by full name, then by its IP
		if (m_locateByFullName)
		{
			DbServer server = locateByFullNameInDb (m_serverFullName);
			if (server != null) return (server);
			server = locateByIpInDb ();
			if (server != null) return (server);
		}
		return (null);
	}
	private DbServer locateByIpInDb ()
	throws PssInternalException
	{
		String ip;
		try
		{
			// A name that cannot be resolved is logged at fine level and treated as not found
			// rather than as an error.
			ip = InetAddress.getByName (m_serverFullName).getHostAddress ();
		}
		catch (Exception e)
		{
			SetupLogger.getLogger ().fine ("cannot translate server (" + m_serverFullName + ") to IP",e);
			return (null);
		}
		return (locateByFullNameInDb (ip));
	}
	private DbServer locateByFullNameInDb (String fullName)
	throws PssInternalException
	{
		// Servers that must have a listener are looked up among monitored ones only.
		boolean includeUnmonitored = !m_mustHaveBa;
		DbServer server;
		if (m_limitToProxy == null)
			server = DbServer.loadByFullNameAndPort (fullName,m_port,includeUnmonitored,false);
		else server = DbServer.loadByProxyFullNameAndPort (m_limitToProxy,fullName,m_port,includeUnmonitored,false);
		if (server != null) return (server);
		// The exact full-name-and-port match is tried first; ignoring the port is a second attempt
		// allowed only with findAnyServerPort.
		if (m_findAnyServerPort)
		{
			if (m_limitToProxy == null)
				return (DbServer.loadByFullNameGlobal (fullName,includeUnmonitored,false));
			else return (DbServer.loadByProxyAndFullName (m_limitToProxy,fullName,includeUnmonitored,false));
		}
		return (null);
	}
	private DbServer locateByNameInDb ()
	throws PssInternalException
	{
		boolean includeUnmonitored = !m_mustHaveBa;
		DbServer dbServer = null;
		if (m_limitToProxy == null)
			dbServer = DbServer.loadByNameGlobal (m_serverAlias,includeUnmonitored,false);
		else dbServer = DbServer.loadByProxyAndName (m_limitToProxy,m_serverAlias,includeUnmonitored,false);
		// Exact name lookup failed, so every candidate server is scanned for a partial name match.
		if (dbServer != null) return (dbServer);
		//fall back to a partial name match among all servers
		DbServers all;
		if (m_limitToProxy == null)
			all = DbServers.loadAll (false,includeUnmonitored);
		else all = DbServers.loadByProxy (m_limitToProxy,false,includeUnmonitored);
		for (DbServer server : all)
		{
			// The port filter is skipped when any port is allowed; the first server in iteration
			// order that passes both tests wins.
			if ((m_findAnyServerPort) || (server.getPort () == m_port))
				if (serverNameMatch (server))
					return (server);
		}
		return (null);
	}
	private boolean serverNameMatch (DbServer server)
	throws PssInternalException
	{
		// Both names are lowercased and trimmed, then compared dot-separated token by token only
		// as far as the shorter one goes. Example: "db1" matches "db1.site.local", but "db1.site"
		// does not match "db2.site". A name with no tokens matches any.
		String name1 = EnhancedString.lower (server.getName ()).trim ();
		String name2 = EnhancedString.lower (m_serverAlias).trim ();
		if (name1.equals (name2)) return (true);
		StringTokenizer tok1 = new StringTokenizer (name1,".");
		StringTokenizer tok2 = new StringTokenizer (name2,".");
		//when matching by names, we only compare the tokens available in both
		while ((tok1.hasMoreTokens ()) && (tok2.hasMoreTokens ()))
		{
			String part1 = tok1.nextToken ();
			String part2 = tok2.nextToken ();
			if (!(part1.equals (part2))) return (false);
		}
		return (true);
	}
	private DbServer locateByCommunicationMessage ()
	throws PssInternalException
	{
		boolean includeUnmonitored = !m_mustHaveBa;
		try
		{
			// The server is asked for its configuration; no configuration or no local name means
			// not found, and any exception is logged and treated likewise so the next strategy
			// still runs.
			SiteConfiguration configuration = SiteConfiguration.getServerSiteConfiguration (m_serverFullName,m_port,false);
			if (configuration == null)
				return (null);
			String name = configuration.getLocalName ();
			if (name == null)
				return (null);
			if (m_limitToProxy == null)
				return (DbServer.loadByNameGlobal (name,includeUnmonitored,false));
			else return (DbServer.loadByProxyAndName (m_limitToProxy,name,includeUnmonitored,false));
		}
		catch (Exception e)
		{
			SetupLogger.getLogger ().fine ("failed getting server (" + m_serverFullName + ") port (" + m_port + ") details",e);
			return (null);
		}
	}
}

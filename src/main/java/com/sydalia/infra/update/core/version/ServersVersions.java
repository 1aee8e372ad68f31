/*
 * Builds the current version and status of every infrastructure server on the main server, and
 * drives the pending-apply action item from them. Construction loads one ServerVersion per
 * installation, replays the known upgrades from oldest to newest onto them, and can then flag
 * servers that lag behind the highest version. After that, lookups by DbServer or id, printing,
 * action-item handling and pair export all read the same map. They change only statuses, and only
 * through the construction steps.
 */
package com.sydalia.infra.update.core.version;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.load.KnownUpdates;
import com.sydalia.infra.update.core.server.Server;
import com.sydalia.infra.update.core.server.ServerStatus;
import com.sydalia.infra.update.core.server.ServerUpdatePair;
import com.sydalia.infra.update.core.server.ServerUpdatePairList;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;

import org.jdom.Element;

public class ServersVersions
{
	/**
	 * Used both as the pending action-item type and as the message id, so deleting and creating
	 * items here target the same kind.
	 */
	public static final int APPLY_DUE_TO_UPDATE_FOR_ALL_SERVERS = 23032;
	private HashMap<DbServer, ServerVersion> m_servers;
	private long m_constructionTime;
	
	public ServersVersions() throws PssInternalException
	{
		this(true);
	}
	
	/**
	 * Must run on the main thread of the main server; both checks run before anything is loaded.
	 * Installations must be loaded before updates are replayed, since each replayed pair looks up
	 * its server as mandatory.
	 */
	public ServersVersions(boolean isShowByHighestVersion) throws PssInternalException 
	{
		MainThread.verifyMainThread();
		MainInformation.verifyMainServer();
		
		m_constructionTime = System.currentTimeMillis();
		m_servers = new HashMap<DbServer, ServerVersion>();
		loadInfraInstallations();
		updateInstallationByUpdates(isShowByHighestVersion);
		if (isShowByHighestVersion)
			updateForNonUpgradeProxies();
	}

	private void updateInstallationByUpdates(boolean isShowByHighestVersion) throws PssInternalException 
	{
		// Old-to-new order matters: ServerVersion.update ignores updates below the version reached
		// so far, and a server's version advances only on up-to-date or failed entries.
		for (Update update : KnownUpdates.getInstance().getUpgradesSortedFromOldToNew())
		{
			if (update.isInstalledOnAnyServer() == false)
			{
			    continue;
			}

			for (ServerUpdatePair pair : update.getServersPerUpdate(this))
			{
				if (pair.isUpdateVersionRequired(isShowByHighestVersion) == false)
				{
				    continue;
				}
				
				// A pair naming a server with no infrastructure installation throws here, with the
				// list of known servers.
				ServerVersion existing = getServer(pair.getServer());
				existing.update(pair);
			}
		}		
	}
	
	private void loadInfraInstallations() throws PssInternalException
	{
		for (DbInstallation dbInstallation : UpdatesCache.getInstallations(RegisteredProductInfrastructure.PRODUCT_CODE))
		{
			UpdateVersion version = new UpdateVersion(dbInstallation.getVersion());
			ServerVersion serverVersion = new ServerVersion(version, dbInstallation);
			
			// Keyed by DbServer, so a later installation for an equal server key replaces the
			// earlier one.
			m_servers.put(dbInstallation.getServer(), serverVersion);
		}
	}
	
	private void updateForNonUpgradeProxies()
	{
		// up-to-date servers below the highest known version still need an apply
		UpdateVersion highestProxy = null;
		
		// first running to set up the top proxy version
		for (ServerVersion server : m_servers.values())
		{
			// Finds the maximum version over all servers, whatever their status.
			if ((highestProxy == null) || (highestProxy.isLowerThan(server.getVersion())))
			{
				highestProxy = server.getVersion();
			}
		}
		
		for (ServerVersion server : m_servers.values())
		{
			if (server.getStatus().isUpToDate() == false) continue;
			
			// For example, with up-to-date servers at 3.1.0 and 3.2.0, the first is set to
			// APPLY_REQUIRED. With an empty map neither loop runs, so a null highest version is
			// never compared.
			if (server.getVersion().isLowerThan(highestProxy))
			{
				server.setStatus(ServerStatus.APPLY_REQUIRED);
			}
		}
	}
	
	public UpdateVersion getServerVersion(Server server) throws PssInternalException
	{
		return getServerVersion(server.getServer());
	}

	public UpdateVersion getServerVersion(int id) throws PssInternalException
	{
		ServerVersion version = getServer(id, true);
		return version.getVersion();
	}

	public ServerVersion getServer(DbServer server) throws PssInternalException 
	{
		return getServer(server, true);
	}

    public ServerVersion getServer(int id, boolean mandatory) throws PssInternalException
	{
    	ServerVersion version = null;
    	// Linear scan by id, because the map is keyed by DbServer objects; the first matching id
    	// wins.
    	for (DbServer server : m_servers.keySet())
		{
			if (server.getId() == id)
			{
				version = m_servers.get(server);
				break;
			}
		}

    	String serverDetails = "server id " + id;
		return getVersionAndCheck(version, mandatory, serverDetails);
	}

	public ServerVersion getServer(DbServer server, boolean mandatory) throws PssInternalException 
	{
		ServerVersion version = m_servers.get(server);
		String serverDetails = "server id " + server.getId() + " name " + server.getName();
		return getVersionAndCheck(version, mandatory, serverDetails);
	}

	private ServerVersion getVersionAndCheck(ServerVersion version, boolean mandatory, String serverDetails)
			throws PssInternalException {
		// A non-mandatory lookup returns null for an unknown server instead of throwing.
		if (mandatory == false) return version;
		if (version != null) return version;
		
		// list the known servers for the error message
		StringBuilder servers = new StringBuilder();
		for (DbServer server : m_servers.keySet())
		{
			servers.append(server.getId() + ":" + server.getName() + " ");
		}
		
		// The message includes when this snapshot was built and which servers it holds, since a
		// server registered after construction is not in the map.
		throw new InfraException(null, 
				serverDetails + " not found\n"
				+ "created at: " + new EnhancedTime(m_constructionTime).getTimeForTextMessage() + "\n"				
				+ "existing servers are: " + servers
				);
	}

	public UpdateVersion getServerVersion(DbServer server) throws PssInternalException
	{
		return getServer(server).getVersion();
	}

	public UpdateVersion getMainServerVersion() throws PssInternalException
	{
        // On the main thread, the main server's version is read. On other threads, the focal
        // server is located anywhere in the database.
        if (MainThread.isMainThread())
        {
            return getServerVersion(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer());
        }
        else
        {
            DbServer i3fp = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallationAnywhereInDb().getServer();
            return getServerVersion(i3fp);
        }
	}

	public boolean isActionRequired() throws PssInternalException
	{
		for (ServerVersion serverVersion : m_servers.values())
		{
			if (serverVersion.isActionRequired()) return true;
		}
		return false;
	}

    public void print(UiLanguage language, Element request, PrintStream out) throws PssInternalException
    {
        ObjectWithParametersList<ServerVersion> printer = new ObjectWithParametersList<ServerVersion>();
        printer.setConfiguration(language);
        printer.addAll(m_servers.values());

        printer.handleListOrFilterRequest(request, out, null, null, null, null);
    }
	
    public ActionItem handleActionItems() throws PssInternalException 
	{
    	String servers = "";
		// Collects a comma-separated list of names of servers that are not up to date, e.g. "a,b";
		// map order decides the order of the names.
		for (ServerVersion server : m_servers.values())
		{
			if (server.getStatus().isUpToDate()) continue;
			
			if (servers.equals("") == false)
			{
				servers += ",";
			}
			
			servers += server.getServer().getName();
		}
		
		ActionItems items = ActionItems.getPendingItems(APPLY_DUE_TO_UPDATE_FOR_ALL_SERVERS);

		// Existing pending items of this type are deleted first, so when every server is up to
		// date the method returns null and leaves no stale item.
		items.invokeDelete();
		
		if (servers.equals("")) return null; 
			
		ServerVersion main = m_servers.get(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer());
		ActionItemOrigin origin = ActionItemOrigin.INSTALL;
		String updateId = "";
		// If the main server has an update, the item points to that update id with an UPDATE
		// origin; otherwise it is an INSTALL item with an empty update id.
		if (main.getUpdate() != null)
		{
			updateId = main.getUpdate().getId().toString();
			origin = ActionItemOrigin.UPDATE;
		}
		
		UiMessage message = new UiMessage(APPLY_DUE_TO_UPDATE_FOR_ALL_SERVERS);
		message.setParameter("servers", servers);
		message.setParameter("i3-version", getMainServerVersion().toString());
        DbInstallation dbInstallation = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation();
		ActionItem item = new ActionItem(dbInstallation, null, origin, updateId, message, null);
		item.add();
		
		return item;
	}

	public boolean isServerUptoDate(DbServer server) throws PssInternalException 
	{
		if (getServer(server).getStatus().isUpToDate())
		{
			return true;
		}
		return false;
	}

	public Collection<ServerVersion> getServers()
	{
		// Returns the map's live values view, not a copy.
		return m_servers.values();
	}

	public String toString()
	{
		return "versions:\n" + new EnhancedSet<ServerVersion>(m_servers.values()).toNiceString("\n");
	}

	public ServerUpdatePairList getServerUpdatePairs(String selectedVersion) throws PssInternalException
	{
		ServerUpdatePairList list = new ServerUpdatePairList();
		for (ServerVersion serverVersion : m_servers.values())
		{
			// One pair per server; a null selectedVersion keeps each server's replayed status.
			ServerUpdatePair pair = serverVersion.toServerUpdatePair(selectedVersion);
			list.add(pair);
		}
		return list;
	}
}

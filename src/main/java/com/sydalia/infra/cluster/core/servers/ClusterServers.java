/*
 * Builds the set of servers that can belong to one cluster and manages adding servers to it and
 * removing them. The constructor fills a map keyed by DbServer in a fixed order. Servers that host
 * cluster instances or are linked to the cluster load as selected, then their pending action items
 * are collected, then the proxy's remaining servers load as unselected. add and remove change the
 * server-cluster link, create or delete the matching action items, and clear the
 * ClusterActionItemsDependency cache.
 */
package com.sydalia.infra.cluster.core.servers;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.actionitem.core.dependency.cluster.ClusterActionItemsDependency;
import com.sydalia.infra.cluster.core.CalculationData;
import com.sydalia.infra.cluster.core.ClusterTemplateRegistry;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbClusterServer;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.io.PrintStream;
import java.util.HashMap;

import org.jdom.Element;

public class ClusterServers {
	/**
	 * Resource numbers of the action item messages; ClusterServer selects pending items by these
	 * ids and by the two parameter names below.
	 */
	public static final int ACTION_ITEM_RESTART_JVMS_WEB = 17913;
	public static final int ACTION_ITEM_RESTART_JVMS_J2EE = 17914;
	public static final int ACTION_ITEM_CREATE_LINK = 17915;
	public static final String ACTION_ITEM_PARAMETER_CLUSTER_NAME = "cluster-name";
	public static final String ACTION_ITEM_PARAMETER_CLUSTER_TECHNOLOGY = "cluster-technology";

	/**
	 * One entry per DbServer; load keeps the first entry made for a server, so its selected flag
	 * is not changed later.
	 */
	private HashMap<DbServer, ClusterServer> m_servers;
	private DbCluster m_dbCluster;
	/**
	 * Filled once at construction; addActionItem does not append to it, so isRestartRequired sees
	 * only the items that existed when this object was built.
	 */
	private ActionItems m_items;

	public ClusterServers(DbCluster dbCluster) throws PssInternalException {
		this(dbCluster, new CalculationData());
	}
	/**
	 * Order matters: action items are checked only for servers already in the map, so loading the
	 * available servers first would also check unselected ones.
	 */
	public ClusterServers(DbCluster dbCluster, CalculationData data) throws PssInternalException {
		m_dbCluster = dbCluster;
		m_servers = new HashMap<DbServer, ClusterServer>();
		loadSelectedServers(data);
		loadSelectedActionItems(data);
		loadAvailableServers(data);
	}

	private void loadSelectedActionItems(CalculationData data) throws PssInternalException {
		m_items = new ActionItems();
		for (ClusterServer server : m_servers.values())
			m_items.add(server.checkActionItems(data.getAllPendingActionItems(), m_dbCluster, data.getClusterInstances(m_dbCluster.getId())));
	}

	private void loadAvailableServers(CalculationData data) throws PssInternalException {
		DbServers available = data.getAllProxyServersWithBa(m_dbCluster.getProxy().getId());
		// Removing the servers already loaded leaves their selected entries unchanged.
		available.removeAll(m_servers.keySet());
		for (DbServer dbServer : available)
			load(dbServer, false);
	}

	private void loadSelectedServers(CalculationData data) throws PssInternalException {
		// Instances are attached to their servers first; a server that is only linked is selected,
		// but hasInstances returns false for it.
		for (DbInstance dbInstance : data.getClusterInstances(m_dbCluster.getId()))
			load(dbInstance);
		for (DbClusterServer dbClusterServer : data.getClusterServers(m_dbCluster.getId()))
			load(dbClusterServer.getServer(), true);
	}

	private ClusterServer load(DbServer dbServer, boolean selected) {
		ClusterServer clusterServer = m_servers.get(dbServer);
		if (clusterServer == null) {
			clusterServer = new ClusterServer(m_dbCluster, dbServer, selected);
			m_servers.put(dbServer, clusterServer);
		}
		return clusterServer;
	}

	private void load(DbInstance dbInstance) throws PssInternalException {
		ClusterServer clusterServer = load(dbInstance.getServer(), true);
		clusterServer.add(dbInstance);
	}

	public void list(Element request, UiLanguage language, PrintStream output) throws PssInternalException {
		ObjectWithParametersList<ClusterServer> list = new ObjectWithParametersList<ClusterServer>();
		list.addAll(m_servers.values());
		list.setConfiguration(language);
		list.handleListOrFilterRequest(request, output, null, null, null, null);
	}

	public void add(DbServer dbServer) throws PssInternalException {
		// The action items are created before the link, so an exception while creating them leaves
		// the server unlinked.
		addActionItems(dbServer);
		connectToCluster(dbServer);
		ClusterActionItemsDependency.clearCache();
	}

	private void connectToCluster(DbServer dbServer) throws PssInternalException {
		// An existing link ends the method here; a repeated add still creates its action items
		// again.
		DbClusterServer dbClusterServer = DbClusterServer.load(dbServer, m_dbCluster, false);
		if (dbClusterServer != null)
			return;
		dbClusterServer = new DbClusterServer(dbServer, m_dbCluster, true);
		dbClusterServer.add();
	}

	private void addActionItems(DbServer dbServer) throws PssInternalException {
		// A web cluster gets a restart item only when no web restart item was pending at
		// construction; other technologies always get one. A create-link item carrying the cluster
		// folder is added when the server's installation folder differs from it.
		if (isRestartRequired())
			addActionItem(dbServer, getRestartResource(), null);
		String clusterFolder = new ClusterTemplateRegistry(m_dbCluster).getInstallationFolder();
		if (!sameFolder(clusterFolder, dbServer))
			addActionItem(dbServer, ClusterServers.ACTION_ITEM_CREATE_LINK, clusterFolder);
	}

	private int getRestartResource() throws PssInternalException {
		if (RegisteredProductWeb.TECHNOLOGY_WEB.equals(m_dbCluster.getTechnologyCode()))
			return ACTION_ITEM_RESTART_JVMS_WEB;
		return ACTION_ITEM_RESTART_JVMS_J2EE;
	}

	private boolean sameFolder(String clusterFolder, DbServer dbServer) throws PssInternalException {
		String serverFolder = dbServer.getInstallationFolder();
		// On Windows servers case is ignored, so C:\App and c:\app match; on other systems the
		// folders must match exactly.
		if (dbServer.getOsType().equals(FactoryOsType.WIN)) {
			serverFolder = EnhancedString.lower(serverFolder);
			clusterFolder = EnhancedString.lower(clusterFolder);
		}
		return serverFolder.equals(clusterFolder);
	}

	private void removeActionItems(DbServer dbServer) throws PssInternalException {
		boolean removed = removeActionItem(dbServer, getRestartResource());
		removeActionItem(dbServer, ACTION_ITEM_CREATE_LINK);
		// Reports whether a restart item was deleted, so that a web cluster can move its pending
		// restart to another server.
		handleWebOneItem(removed, dbServer);
	}

	private boolean isRestartRequired() throws PssInternalException {
		if (!RegisteredProductWeb.TECHNOLOGY_WEB.equals(m_dbCluster.getTechnologyCode()))
			return true;
		// make sure any web server has a pending restart:
		if (m_items.filterByResourceId(ACTION_ITEM_RESTART_JVMS_WEB).getSize() == 0)
			return true;
		return false;
	}

	/**
	 * Acts only for a web cluster after a restart item was deleted. It adds a web restart to one
	 * selected server other than the removed one that has no instances, taking the first found in
	 * HashMap iteration order, which is undefined.
	 */
	private void handleWebOneItem(boolean removed, DbServer removedServer) throws PssInternalException {
		if (!removed)
			return;
		if (!RegisteredProductWeb.TECHNOLOGY_WEB.equals(m_dbCluster.getTechnologyCode()))
			return;
		for (ClusterServer server : m_servers.values())
			if (server.isSelected())
				if (!server.getDbServer().equals(removedServer))
					if (!server.hasInstances()) {
						addActionItem(server.getDbServer(), ACTION_ITEM_RESTART_JVMS_WEB, null);
						break;
					}
	}

	/**
	 * Deletes every pending item of this cluster with this resource on the server's infrastructure
	 * installation, and reports whether there was any.
	 */
	private boolean removeActionItem(DbServer dbServer, int resource) throws PssInternalException {
		DbInstallation dbInstallation = RegisteredProductInfrastructure.getInfraInstallation(dbServer, true, true);
		ActionItems items = m_items.filterByResourceId(resource).filter(dbInstallation);
		if (items.getSize() == 0)
			return false;
		items.invokeDelete();
		return true;
	}

	private void addActionItem(DbServer dbServer, int resource, String clusterFolder) throws PssInternalException {
		DbInstallation dbInstallation = RegisteredProductInfrastructure.getInfraInstallation(dbServer, true, true);
		UiMessage message = new UiMessage(resource);
		message.setParameter("server", dbServer.getName());
		message.setParameter("server-folder", dbServer.getInstallationFolder());
		message.setParameter(ACTION_ITEM_PARAMETER_CLUSTER_NAME, m_dbCluster.getName());
		message.setParameter(ACTION_ITEM_PARAMETER_CLUSTER_TECHNOLOGY, m_dbCluster.getTechnologyCode());
		if (clusterFolder != null)
			message.setParameter("cluster-folder", clusterFolder);
		// The item is tied to the server's infrastructure installation with the INSTALL origin;
		// ClusterServer later finds it by installation server, resource id and the cluster-name
		// and cluster-technology parameters.
		ActionItem item = new ActionItem(dbInstallation, null, ActionItemOrigin.INSTALL, null, message, null);
		item.add();
	}

	public void remove(DbServer dbServer) throws PssInternalException {
		// Disconnecting first means that a server still hosting cluster instances throws before
		// any action item is deleted.
		disconnectFromCluster(dbServer);
		removeActionItems(dbServer);
		ClusterActionItemsDependency.clearCache();
	}

	private void disconnectFromCluster(DbServer dbServer) throws PssInternalException {
		DbInstances instances = m_dbCluster.getInstances(true);
		instances = instances.filterByServer(dbServer);
		// Any cluster instance still on this server stops the removal with an InfraException that
		// names the server and the cluster.
		if (instances.size() > 0) {
			InfraException e = new InfraException(17904, "remove instances first");
			e.setParameter("server", dbServer.getName());
			e.setParameter("cluster", m_dbCluster.getName());
			throw e;
		}
		DbClusterServer dbClusterServer = DbClusterServer.load(dbServer, m_dbCluster, false);
		if (dbClusterServer == null)
			return;
		dbClusterServer.delete();
	}

	public boolean hasActionItems() {
		if (m_items.getSize() > 0)
			return true;
		return false;
	}

	public ActionItems getActionItems() {
		return m_items;
	}

	@Override
	public String toString() {
		// Prints one ClusterServer per line, each shown as its server name and selected flag.
		return new EnhancedSet<ClusterServer>(m_servers.values()).toNiceString("\n");
	}
}

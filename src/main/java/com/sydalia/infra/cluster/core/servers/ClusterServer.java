/*
 * Describes one server's place in a cluster so it can be shown in a list. It holds the cluster,
 * the server, the cluster instances placed on that server and whether the server is selected, and
 * exposes them as list parameters. Call checkActionItems before getParameters: it sets the flag
 * that replaces the instance names with a pending-items message. Otherwise the instances column
 * shows an installing message while an installation runs, or the names of the non-template
 * instances passed to add.
 */
package com.sydalia.infra.cluster.core.servers;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cluster.core.install.ClustersInstallations;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

public class ClusterServer implements InterfaceObjectWithParameters {

	private DbServer m_dbServer;
	private DbCluster m_dbCluster;
	private DbInstances m_dbInstances;
	/**
	 * Set only by checkActionItems, when it keeps at least one item, and never cleared afterwards.
	 */
	private boolean m_hasActionItems;
	private boolean m_selected;

	public ClusterServer(DbCluster dbCluster, DbServer dbServer, boolean selected) {
		m_dbServer = dbServer;
		m_dbCluster = dbCluster;
		m_dbInstances = new DbInstances();
		m_selected = selected;
		m_hasActionItems = false;
	}

	public void add(DbInstance dbInstance) {
		m_dbInstances.add(dbInstance);
	}

	@Override
	public Parameters getParameters(Object configuration) throws PssInternalException {
		// The configuration object must be a UiLanguage; any other type fails this cast with a
		// ClassCastException.
		UiLanguage language = (UiLanguage) configuration;
		Parameters parameters = new Parameters();
		parameters.setParameter("server", m_dbServer.getName());
		parameters.setParameter("server-id", m_dbServer.getId());
		parameters.setParameter("cluster-id", m_dbCluster.getId());
		parameters.setParameter("instances", getInstances(language));
		parameters.setParameter("selected", m_selected);
		return parameters;
	}

	private String getInstances(UiLanguage language) throws PssInternalException {
		// The checks run in order: pending items win over a running installation, which wins over
		// the names. Template instances are skipped, so instances A, template T and B give "A,B";
		// with no names left the result is an empty string.
		if (m_hasActionItems)
			return new UiMessage(17916, "action items").getText(language, false);
		if (ClustersInstallations.isRunning(m_dbCluster, m_dbServer))
			return new UiMessage(17918, "installing").getText(language, false);
		boolean first = true;
		String instances = "";
		for (DbInstance dbInstance : m_dbInstances) {
			if (I3Instance.isTemplateInstance(dbInstance.getName(), dbInstance.getTechnologyCode()))
				continue;
			if (first) {
				first = false;
				instances = dbInstance.getName();
				continue;
			}
			instances += "," + dbInstance.getName();
		}
		return instances;
	}

	public ActionItems checkActionItems(ActionItems pending, DbCluster dbCluster, DbInstances clusterInstances)
			throws PssInternalException {
		ActionItems relevant = new ActionItems();
		// Both checks see only items whose installation server is this server; the reassignment
		// stays local to this method.
		pending = pending.filterByInstallationServer(m_dbServer);
		checkServerActionItems(relevant, pending, dbCluster.getName(), dbCluster.getTechnologyCode());
		checkInstancesActionItems(relevant, pending, clusterInstances);
		if (relevant.getSize() > 0)
			m_hasActionItems = true;
		return relevant;
	}

	private void checkInstancesActionItems(ActionItems relevant, ActionItems pending, DbInstances instances)
			throws PssInternalException {
		// Items without an instance are skipped here; an item is kept when its instance equals one
		// of the cluster's instances.
		for (ActionItem item : pending.getItems()) {
			DbInstance itemInstance = item.getDbInstance();
			if (itemInstance == null)
				continue;
			for (DbInstance clusterInstance : instances)
				if (clusterInstance.equals(itemInstance))
					relevant.add(item);
		}
	}

	private void checkServerActionItems(ActionItems relevant, ActionItems pending, String clusterName,
			TechnologyCode technologyCode)
			throws PssInternalException {
		// Narrows the items to those whose resource parameters name this cluster and its
		// technology code, then keeps only the create-link resource and the two restart resources.
		pending = pending.filterByResourceParameter(ClusterServers.ACTION_ITEM_PARAMETER_CLUSTER_NAME, clusterName);
		pending = pending.filterByResourceParameter(ClusterServers.ACTION_ITEM_PARAMETER_CLUSTER_TECHNOLOGY,
				technologyCode.getCode());
		relevant.add(pending.filterByResourceId(ClusterServers.ACTION_ITEM_CREATE_LINK));
		relevant.add(pending.filterByResourceId(ClusterServers.ACTION_ITEM_RESTART_JVMS_J2EE));
		relevant.add(pending.filterByResourceId(ClusterServers.ACTION_ITEM_RESTART_JVMS_WEB));
	}

	public boolean hasInstances() {
		if (m_dbInstances.size() > 0)
			return true;
		return false;
	}

	public DbServer getDbServer() {
		return m_dbServer;
	}

	@Override
	public String toString() {
		// If reading the name throws, the numeric server id is returned instead.
		try {
			return m_dbServer.getName() + " " + m_selected;
		} catch (Exception e) {
			return Integer.toString(m_dbServer.getId());
		}
	}

	public boolean isSelected() {
		return m_selected;
	}
}

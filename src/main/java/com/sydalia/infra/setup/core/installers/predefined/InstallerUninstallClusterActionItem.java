/*
 * When an instance in a real cluster is uninstalled or deleted, queues a pending action item that
 * recommends uninstalling the whole cluster, and replaces any earlier such item for that cluster.
 * doDelete and doUninstall both go through doWork, whose m_done flag makes the work run at most
 * once per installer object. doWorkOnce skips clusters that are not REAL and the cluster's
 * template instance. It then removes matching pending items under both message resources and adds
 * a new item only if more than one instance remains. The show-historical-data parameter picks the
 * resource, decides which instances are counted and is copied into the command-line parameters.
 */
package com.sydalia.infra.setup.core.installers.predefined;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

/*********************************************************************************************** 
 * RECOMMENDATIONS actionItems 
 **********************************************************************************************/
public abstract class InstallerUninstallClusterActionItem extends InstallerProcessOnce {

	/**
	 * Message resource ids, used both to build the UiMessage and to look up pending items;
	 * show-historical-data true selects the UNINSTALL one and false the DELETE one.
	 */
	private static final int REMOVE_ENTIRE_CLUSTER_UNINSTALL = 17574;
	private static final int REMOVE_ENTIRE_CLUSTER_DELETE    = 17711;

	/**
	 * These keys are written by addActionItem and matched by removeActionItem, so they must stay
	 * the same for earlier items to be found.
	 */
	private static final String PARAMETER_TECHNOLOGY = "technology"; 
	private static final String PARAMETER_NAME = "name"; 

	private static final int WORK_TIME = 1;
	
	/*******************************************************************************************
	 * Get the component installation
	 ******************************************************************************************/
	protected abstract ComponentInstallation getComponentInstallation() 
											  throws PssInternalException; 

	/*******************************************************************************************
	 * C'Tor
	 ******************************************************************************************/
	public InstallerUninstallClusterActionItem(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	@Override
	protected void doEdit() throws PssInternalException {
	}

	@Override
	protected void doInstall() throws PssInternalException {
		// not relevant
	}

	/*******************************************************************************************
	 * Create the action item if needed.
	 ******************************************************************************************/
	@Override
	protected void doDelete() throws PssInternalException {
		doWork();
	}

	@Override
	protected void doUninstall() throws PssInternalException {
		doWork();
	}
	
	/**
	 * Set only after doWorkOnce returns normally, including its early returns; if doWorkOnce
	 * throws, the flag stays false and a later call retries.
	 */
	private boolean m_done = false;
	private void doWork() throws PssInternalException {
		if (m_done)
			return;
		doWorkOnce();
		m_done = true;
	}

	private void doWorkOnce() throws PssInternalException {
		// Avoid doing an action when a template cluster is uninstalled		
		// ---------------------------------------------------------------------------------------
		SetupProcessTier processAppTier = (SetupProcessTier) getSetupProcess();
		DbCluster cluster = processAppTier.getDbInstance().getCluster();
		// Only REAL clusters get a recommendation; any other cluster type returns before anything
		// is removed or added.
		if (!ClusterType.REAL.equals(cluster.getType()))
			return;

		String instanceName = processAppTier.getInstanceName();
		String clusterName = getParameters().getParameterValue("cluster-name", true);
		// For example, cluster-name "Sales" gives "Sales_TEMPLATE", and an instance with exactly
		// that name is skipped.
		String templateName = clusterName + "_TEMPLATE";
		if (instanceName.equals(templateName))
			return; 
		
		// Create the actionItem
		// ---------------------------------------------------------------------------------------
		removeActionItem(cluster);
		// The earlier removal does not depend on this check, so an old recommendation is cleared
		// even when the cluster now has too few instances for a new one.
		if (isActionItemRequired(cluster))
			addActionItem(cluster);
	}

	/***********************************************************************************************
	 * Look for the same action item and remove it if found 
	 **********************************************************************************************/
	private void removeActionItem(DbCluster cluster) throws PssInternalException {
		// Delete the action item with 'no-history' first
		removeActionItem(cluster, REMOVE_ENTIRE_CLUSTER_DELETE);
		// An earlier item may have been created under either resource, depending on the
		// show-historical-data value at that time, so both are searched.
		removeActionItem(cluster, REMOVE_ENTIRE_CLUSTER_UNINSTALL);
	}
	
	/***********************************************************************************************
	 * Look for the same action item and remove it if found 
	 **********************************************************************************************/
	private void removeActionItem(DbCluster cluster, int resource) throws PssInternalException {
		// Check if there is a pending action item
		ActionItems actionItems = ActionItems.getPendingItems(resource);
		// The two filters narrow the pending items to those whose name and technology parameters
		// match this cluster; only these are deleted.
		actionItems = actionItems.filterByResourceParameter(PARAMETER_NAME, cluster.getName());
		actionItems = actionItems.filterByResourceParameter(PARAMETER_TECHNOLOGY, cluster.getTechnologyCode().getCode());
		actionItems.invokeDelete();
	}
	
	/***********************************************************************************************
	 * Add the action item 
	 **********************************************************************************************/
	private void addActionItem(DbCluster cluster) throws PssInternalException {
		int resource = getActionItemResource();
								
		// Prepare the message
		UiMessage message = new UiMessage(resource);
		message.setParameter(PARAMETER_NAME, cluster.getName());
		message.setParameter(PARAMETER_TECHNOLOGY, cluster.getTechnologyCode());
		// Command Line support
		message.setParameter("cli-action", "cluster-uninstall");
		message.setParameter("cli-cluster-name", cluster.getName());
		message.setParameter("cli-technology", cluster.getTechnologyCode());
		message.setParameter("cli-proxy-alias", cluster.getProxy().getAlias());
		// Carries the same show-historical-data value that chose the resource in
		// getActionItemResource.
		message.setParameter("cli-show-historical-data", getParameters().getParameterValueAsBoolean("show-historical-data", true).booleanValue());
		
		// Create a new action item
		ActionItem item = new ActionItem(getComponentInstallation(), getSetupProcess(), message);
		// The item is attached to the setup process's action item list and tied to the subclass's
		// component installation.
		getSetupProcess().getActionItems().add(item);		
	}
	
	/***********************************************************************************************
	 * Get the action item message
	 **********************************************************************************************/
	private int getActionItemResource() throws PssInternalException {
		// Returns UNINSTALL for true and DELETE for false.
		if (getParameters().getParameterValueAsBoolean("show-historical-data", true))
			return REMOVE_ENTIRE_CLUSTER_UNINSTALL;
		return REMOVE_ENTIRE_CLUSTER_DELETE;
	}

	/***********************************************************************************************
	 * Check if there is a need to issue an action item
	 **********************************************************************************************/
	private boolean isActionItemRequired(DbCluster cluster) throws PssInternalException {

		// At least 2 instances
		boolean historicalData = getParameters().getParameterValueAsBoolean("show-historical-data", true);
		// With show-historical-data true, false is passed to getInstances, and true otherwise; a
		// returned size of 0 or 1 gives no item, and a size of 2 or more gives one.
		boolean includeUnmonitored = !historicalData;
		if (cluster.getInstances(includeUnmonitored).size() <= 1)
			return false;
		
		return true;
	}

	
	@Override
	protected InstallerPriority getPriority() throws PssInternalException {
		// Runs in the pre-commit uninstall slot.
		return InstallerPriority.PRE_COMMIT_UNINSTALL;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		return 0;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		// Install does nothing here, so its estimate is zero.
		return 0;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return WORK_TIME;
	}

}

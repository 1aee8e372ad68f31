/*
 * Periodic task that asks the shared InventoryManager to refresh itself. The constructor stores
 * the connection manager, instance id and inventory, then runs init. init looks this instance's
 * configuration up again by id, creates the logger and logs the vCenter type; a flag makes any
 * later init call return true at once. loadConfIfNeeded holds the thread until the connection
 * manager reports a connection.
 */
package com.sydalia.insight.agents.collector.virtualization.inventory;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorTimerTask;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.configuration.VCInsightInstanceInfo;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionManager;

public class InventorySampler extends CollectorTimerTask {

	protected ConnectionManager cm;
	protected InventoryManager inventory;
	protected long InstanceID;


	public InventorySampler(VCInsightInstanceInfo instInfo, ConnectionManager cm, InventoryManager inventory) throws Exception {
		super(0, instInfo.inventorySampleInterval);
		this.cm = cm;
		this.InstanceID = instInfo.getInstanceID();
		this.inventory = inventory;
		init();
	}

	@Override
	protected void doTask() {
		// Any exception from refresh is caught and logged at severe level, so a failed refresh
		// does not propagate out of doTask.
		try {
			inventory.refresh();
		} catch (Exception ex) {
			logger.severe(ex);
		}
	}

	@Override
	protected String getThreadName() {
		return "VCInventory" + InstanceID;
	}

	@Override
	protected boolean init() throws Exception {
		if (bAlreadyInit) return true;
		VCInsightInstanceInfo instInfo = (VCInsightInstanceInfo) BasicConfigurationManager.getConfManagerInstance().instances().getByID(InstanceID);
		setLogger();
		logger.fine("VCenter Type is '" + instInfo.getVCenterTypeAsStr() + "'");
		bAlreadyInit = true;
		return true;
	}

	@Override
	protected void loadConfIfNeeded() throws Exception {
		// Polls once a minute (60000 ms) and returns only when connected; an interrupt surfaces as
		// InterruptedException through the declared throws.
		while (!cm.isConnected()) {
			Thread.sleep(60000);
		}
	}

	@Override
	protected void setLogger() {
		logger = new AppLogger("insight.agents.collector.vcenter");
	}

}

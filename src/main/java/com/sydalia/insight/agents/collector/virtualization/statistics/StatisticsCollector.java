/*
 * Periodic task that gathers virtualization statistics, resolves each record's I3 instance ids
 * against the inventory, and forwards the records to an STS data manager. Each run first checks
 * that performance counters exist, then lets the subclass fill a list through getStatistics. It
 * then turns every record into newline-separated values and adds it under that record's own table,
 * with a single send at the end. init, made run-once by a flag, creates the data manager and
 * registers the host and VM tables with their columns. loadConfIfNeeded waits until the connection
 * manager is connected.
 */
package com.sydalia.insight.agents.collector.virtualization.statistics;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorTimerTask;
import com.sydalia.end2end.collector.InputManager.QueueReader;
import com.sydalia.end2end.collector.InputManager.QueueReaderSettings;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.configuration.VCInsightInstanceInfo;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionManager;
import com.sydalia.insight.agents.collector.virtualization.inventory.InventoryManager;
import com.sydalia.shared.util.sts.StsDataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public abstract class StatisticsCollector extends CollectorTimerTask {

	protected long InstanceID;
	protected ConnectionManager cm;

	public abstract void getStatistics(List<VirtStatistics> servers) throws Exception;

	/**
	 * Init the thread and the connection manager.
	 *
	 * @param instInfo - The instance info of this thread.
	 */
	public StatisticsCollector(VCInsightInstanceInfo instInfo, ConnectionManager cm, PerformanceManagerInterface perfManager, InventoryManager inventory)
			throws Exception {
		super(0, instInfo.statisticsSamplePeriod);
		this.InstanceID = instInfo.getInstanceID();
		this.cm = cm;
		this.perfManager = perfManager;
		this.inventory = inventory;
		// lastSampling must exist before init runs, because init sets it to the moment of
		// initialization.
		lastSampling = new GregorianCalendar();
		init();
	}

	private void doSample() {
		try {
			if (!perfManager.hasPerfCounter()) {
				logger.warning("3010703", "No performance counters have been defined");
				return;
			}

			ArrayList<VirtStatistics> statistics = new ArrayList<VirtStatistics>();
			// Get statistics from vCenter
			getStatistics(statistics);

			// Iterate all stats
			for (VirtStatistics aServer:statistics) {
				// Records for which setIDs reports no usable id are logged at fine level and
				// skipped, so no row is added for them.
				if (!aServer.setIDs(inventory)) {
					logger.fine("can not write stat, missing instance id " + aServer);
					continue;
				}

				String record = aServer.createRecordSTS(logger);
				logger.finest("Record=" + record);

				// Splitting on newline gives one element per column, in the order createRecordSTS
				// wrote them; the trailing newline adds no empty element. The machine id is
				// narrowed to int for the call.
				String[] rec = record.split("\n");
				stsDataManager.addActivityRecord(aServer.getTableSTS(), (int) aServer.getMachineId(), aServer.getTime(), rec);
			}
			// Sending happens once, after all records are added. An exception inside the loop
			// jumps to the catch and skips this send.
			stsDataManager.sendData();// Write to STS
		}
		catch (Exception ex) {
			logger.severe(ex);
		}
	}

	/**
	 * While run repeat this.
	 */
	protected void doTask() {
		doSample();
	}

	/**
	 * The thread unique name.
	 */
	protected String getThreadName() {
		return "VCSampler" + InstanceID;
	}

	/**
	 * Load the configuration information and the connection manager.
	 *  - The configuration manager include all the configuration instance built.
	 */
	protected boolean init() throws Exception {
		if (bAlreadyInit) return true;
		confManager = BasicConfigurationManager.getConfManagerInstance();
		VCInsightInstanceInfo instInfo = (VCInsightInstanceInfo) confManager.instances().getByID(InstanceID);
		queueReader = null;
		queueReaderSettings = null;
		setLogger();

		// Create sts connection use for all stats
		stsDataManager = new StsDataManager();
		// Both tables are registered with their column lists here, before doSample adds any record
		// under either table name.
		stsDataManager.addActivityTable(HostStatistics.TABLE, HostStatistics.COLUMNS);
		stsDataManager.addActivityTable(VMStatistics.TABLE, VMStatistics.COLUMNS);

		logger.fine("VCenter Type is '" + instInfo.getVCenterTypeAsStr() + "'");
		lastSampling.setTime(new Date());
		bAlreadyInit = true;
		return true;
	}


	@Override
	protected void loadConfIfNeeded() throws Exception {
		while (!cm.isConnected()) {
			Thread.sleep(60000);
		}
	}

	@Override
	protected void setLogger() {
		logger = new AppLogger("insight.agents.collector.vcenter");
	}

	protected QueueReader queueReader;
	protected QueueReaderSettings queueReaderSettings;

	protected PerformanceManagerInterface perfManager;
	protected InventoryManager inventory;
	protected Calendar lastSampling;

	protected StsDataManager stsDataManager;
}

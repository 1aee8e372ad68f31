/*
 * Gathers records into an StsDataManager and sends them when flushAll is called. Subclasses
 * register tables with addOutputTable and implement addRecord, and addRecords passes each record
 * of a collection to it in turn. init needs no resources and only marks the task as initialized.
 * flushIfNeeded always returns false without sending, so data leaves only through an explicit
 * flushAll.
 */
package com.sydalia.end2end.collector.OutputManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsDataManager;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractStsOutputManager extends AbstractOutputManager {
	protected StsDataManager mStsDataManager;
	protected int mInstanceId;

	public AbstractStsOutputManager(int instanceId) throws PssInternalException {
		super();
		this.mInstanceId = instanceId;
		// The StsDataManager is created here rather than in init, so tables can be registered as
		// soon as the object exists.
		this.mStsDataManager = new StsDataManager();
	}

	@Override
	protected boolean init() {
		bAlreadyInit = true;
		return true;
	}

	@Override
	public void runIVP(AbstractInstanceInfo instanceInfo, String agent, ArrayList<IVPResult> ivpResult,
			boolean printInstInfo) {
	}

	public void addRecords(Collection<AbstractCollectorRecord> records) throws Exception {
		for (AbstractCollectorRecord rec : records) {
			addRecord(rec);
		}
	}

	public void flushAll() throws Exception {
		logger.fine("Sending STS data...");
		mStsDataManager.sendData();
	}

	public boolean flushIfNeeded() throws Exception {
		// There is no threshold here, so callers that flush only on a true result never trigger a
		// send through this method.
		return false;
	}

	@Override
	public void stop() {
	}

	@Override
	public void dumpStatistics() throws Exception {
	}

	@Override
	public void addRecordString(String recordStr, long instanceId) throws Exception {
	}

	@Override
	protected void doTask() throws Exception {
	}

	public void addOutputTable(String tableName, String[] columns) throws PssInternalException {
		mStsDataManager.addActivityTable(tableName, columns);
	}
}

/*
 * Moves records from producer threads to the data processor on a loop thread. addRecord may be
 * called from any thread and places a record on a lock-free queue. Each doTask run drains that
 * queue into the data processor manager. Received and sent counts are kept in the counters of the
 * shared settings, and dumpStatistics writes them under the settings' log name. init does its work
 * only once, until refreshConf clears the flag.
 */
package com.sydalia.end2end.collector.InputManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.collector.CollectorLoopTask;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class QueueReader extends CollectorLoopTask {
	
	/**
	 * ConcurrentLinkedQueue lets addRecord add from caller threads while doTask polls on the loop
	 * thread, with no locking.
	 */
	private transient ConcurrentLinkedQueue<AbstractCollectorRecord> queue = new ConcurrentLinkedQueue<AbstractCollectorRecord>();
	QueueReaderSettings queueSettings;
	AppLogger logger;
	
	public QueueReader(QueueReaderSettings queueSettings, AppLogger appLogger) {
		super(queueSettings.sleepTime);
		this.queueSettings = queueSettings;		
		logger = appLogger;
	}

	@Override
	protected boolean init() throws Exception {		
		if (bAlreadyInit)
			return bAlreadyInit;
		setLogger();
		logger.config("Starting queue reader");
		bAlreadyInit = true;
		return true;
	}

	@Override
	protected void beforeLoop() throws Exception {
		
	}

	@Override
	protected void afterLoop() throws Exception {
		
	}

	 public void addRecord(AbstractCollectorRecord rec) {
		 queue.add(rec);
		 // Counted at enqueue time; the gap between received and sent is the number of records
		 // still waiting in the queue.
		 queueSettings.counters.recordsReceived.inc();
	 }
	 
	@Override
	protected void doTask() throws Exception
	{		
		// Keeps polling until the queue is seen empty, so records added during the drain are
		// forwarded in the same run.
		for (;!queue.isEmpty();) {
			AbstractCollectorRecord rec = queue.poll();
			CollectorRunTime.getDataProcessorManager().addRecord(rec);
			queueSettings.counters.recordsSent.inc();
		}
	}

	@Override
	public void dumpStatistics() throws Exception {
		String logName = queueSettings.getLogName();
		queueSettings.counters.dump(logName);
	}

	@Override
	protected void setLogger() throws Exception {
		
	}

	@Override
	public void refreshConf() throws Exception {
		// Clearing the flag makes the following init call run fully again instead of returning
		// early.
		bAlreadyInit = false;
		init();
		
	}

	@Override
	public void runIVP(AbstractInstanceInfo instanceInfo, String agent, ArrayList<IVPResult> ivpResult, boolean printInstInfo) {
		
	}
	
}

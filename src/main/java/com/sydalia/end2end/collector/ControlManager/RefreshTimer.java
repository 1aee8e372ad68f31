/*
 * Periodic task that asks the collector's control manager to refresh all registered components.
 * The same interval is passed for both constructor arguments, and any exception from the refresh
 * is logged instead of being thrown out of the task.
 */
package com.sydalia.end2end.collector.ControlManager;

import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.collector.CollectorTimerTask;
import com.sydalia.end2end.shared.AppLogger;

public class RefreshTimer extends CollectorTimerTask {
	RefreshTimer(long defaultRefreshInterval, AppLogger l) {
		super(defaultRefreshInterval, defaultRefreshInterval);
		logger = l;
	}

	protected boolean init() throws Exception {

		if (bAlreadyInit) return true;

		bAlreadyInit = true;
		return bAlreadyInit;
	}

	/**
	 * Left empty because the constructor already sets the logger.
	 */
	protected void setLogger() {
	}

	protected void doTask() { // refresh timer

		try {
			CollectorRunTime.getControlManager().refreshAll();
		} catch (Exception ex) {
			logger.severe("9550105", "Got refresh timer exception", ex);
		}
	}

	@Override
	protected String getThreadName() {
		return "refresh";
	}

}

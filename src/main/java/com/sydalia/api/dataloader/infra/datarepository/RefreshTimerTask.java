package com.sydalia.api.dataloader.infra.datarepository;

import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.TimerTask;

/**
 * Class is used to represent a periodic task to be performed on Timer thread
 * that is used during scheduling the repository for peridodic refresh.
 *
 *
 */
class RefreshTimerTask extends TimerTask {

	/**
	 * Constructor
	 */
	public RefreshTimerTask() {
	}

	/**
	 * The action to be performed by this timer task.
	 * Calls DataRefreshMgr.reload() and logs any failure.
	 */
	public void run() {
		try {
			DataRefreshMgr.reload();

		} catch (Throwable t) {
			// Any Throwable is caught so one failed refresh does not stop the Timer from running
			// later tasks.
			Logger.severe("9010040", null, new Object[] { t });
		}
	}
}

package com.sydalia.insight.stc.sts;

/**
 * save long + boolean: the last timeslice and whether it is marked busy
 *
 */
public class LastUsedTSObject {
	/**
	 * This is the last timeslice handed to correlation; the next awaited timeslice is this value
	 * plus the slice size.
	 */
	private long lastTimeslice;
	/**
	 * Set when the environment is sent to correlation; set back to not busy through setToNOTBusy.
	 */
	private boolean isBusy;

	public LastUsedTSObject(long lastTimeslice) {
		this.lastTimeslice = lastTimeslice;
		this.isBusy = false;
	}
	
	public void setLastTimeslice(long timeslice) {
		lastTimeslice = timeslice;
	}

	public long getLastTimeslice() {
		return lastTimeslice;
	}

	public void setToBusy() {
		isBusy = true;
	}

	public void setToNOTBusy() {
		isBusy = false;
	}

	public boolean isBusy() {
		return  isBusy ;
	}
}

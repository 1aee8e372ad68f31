package com.sydalia.javaperf.ui;

import com.sydalia.javaperf.util.I3CommonTime;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the time offset used by other modules up to date and synchronized
 * with the I3 common time.
 */
public class UITimerBean implements Serializable {
	private static final long serialVersionUID = 1L;

	// Indexes of the time periods: now and the last 1, 4, 8 and 24 hours.
	public final static int NOW = 0;
	public final static int LAST1 = 1;
	public final static int LAST4 = 2;
	public final static int LAST8 = 3;
	public final static int LAST24 = 4;
	
	/**
	 * Offset in milliseconds to add to the local clock. It is static, so all beans share it, and
	 * it is not serialized.
	 */
	private static long i3Offset = 0;
	/**
	 * Seconds back from now for each index: 0, 3600, 14400, 28800 and 86400.
	 */
	private static long timediffs[] = {  0, 3600, 3600*4, 3600*8, 3600*24 };
	/**
	 * Read only when the single timer is created, so later setTimer calls do not reschedule it.
	 */
	private static long delay = 300000; // 5 minutes
	private static Timer timer;
	private boolean uiConfigModified;

	/*
	 * Constructor It starts the timer
	 */
	public UITimerBean () {
		// Runs synchronously so that the offset is current even when the timer already exists.
		resetTimes();
		startTimer();
		uiConfigModified = false;
	}
	
	// Get the time in seconds as of the given period ago from right now,
	// based on the I3 common time.
	public long getLongDate (int lastN) {
		// lastN must be 0 to 4. For example, LAST4 gives the current time in seconds minus 14400.
		return ((System.currentTimeMillis() + i3Offset) / 1000L) - timediffs[lastN];
	}
	
	// Get the times in seconds as of each period ago from right now,
	// based on the I3 common time.
	public long[] getDateArray () {
		long dates[] = new long[timediffs.length];
		long currentTime = (System.currentTimeMillis() + i3Offset) / 1000L;
		for (int i = 0; i < timediffs.length; i++) {
			dates[i] = currentTime - timediffs[i];
		}
		
		return dates;
	}
	
	public void setTimer( long dly) {
		delay = dly; 
	}
	
	public void setUIConfigurationModified (boolean modified) {
		this.uiConfigModified = modified;
	}
	
	public boolean getUIConfigurationModified () {
		return uiConfigModified;
	}

	// Timer for timebeans
	private static synchronized void startTimer() {
		// There is one daemon timer per class, started by whichever bean comes first.
		if (timer != null) {
			return;
		}
		timer = new Timer(true);
		timer.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						resetTimes();
					}
				}, 0, delay);
	}

	// Recompute the offset between the I3 common time and the local clock.
	private static void resetTimes () {
		// For example, a common time 1500 ms ahead of the local clock gives an offset of 1500.
		i3Offset  = I3CommonTime.getTime() - System.currentTimeMillis();
	}
	
}

/*
 * Drives periodic sending: ThinScheduledSender.setupScheduler runs it on its own thread, and
 * doWork repeatedly sleeps until the next slice plus grace time, then calls sendData.
 */
package com.sydalia.infra.thin.core.client.schedule;

import com.sydalia.shared.util.time.EnhancedTime;

import java.util.TimerTask;

public class SchedulerTimer extends TimerTask {
	private ThinScheduledSender m_sender;
	private long m_graceTimeMilliseconds;
	
	public SchedulerTimer(ThinScheduledSender sender,long graceTimeMilliseconds) {
		m_sender =  sender;
		m_graceTimeMilliseconds = graceTimeMilliseconds;
	}
	
	@Override
	public void run() {
		try {
			doWork();
		}
		catch(Exception e) {
			// sendData already logs its own failures, so only errors from the timing calls reach
			// here; the loop has then ended and no further sends happen.
			m_sender.getLogger().warn(e, "scheduler failed");
		}
	}
	
	public void doWork() {
		while (true) {
			// round up to the next 30 second slice
			long nextSlice = new EnhancedTime().getSliceTime(30000L);
			nextSlice = nextSlice + 30000L;
			// calculate new time, with the addition of the grace period
			nextSlice = nextSlice + m_graceTimeMilliseconds;
			EnhancedTime.sleepUntil(false, nextSlice);
			m_sender.getLogger().fine("sending data from scheduler");
			m_sender.sendData();
		}
	}
}

/*
 * Background thread that sleeps 30 seconds, asks the PullAlertsManager singleton to release alerts
 * for unsampled metrics, and repeats until stopped. Any exception is swallowed.
 */
package com.sydalia.pulse.pushMetrics.loader;

public class ReleaseMetricsScheduler extends Thread {
	private boolean m_shouldContinue = true;
	
	public void run() {
		while (m_shouldContinue) {
			try {
				Thread.sleep(30000);
				PullAlertsManager.getPullAlertsManager().freeUnSampledMetrics();
			} catch (Exception ex) {				
			} 	
		}
	}
	
	public void stopScheuduler() {
		m_shouldContinue = false;
	}
}

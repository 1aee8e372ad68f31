/*
 * Runs the scheduler for one focal point on its own thread. run starts the Scheduler instance and
 * then calls refresh every three minutes until stopScheduler sets the stop flag and wakes the wait
 * on the shared monitor. An error from one refresh is logged and the loop goes on; any error
 * thrown during startup is logged and ends the thread.
 */
package com.sydalia.pw.scheduler;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class RunScheduler extends Thread {
    /**
     * Only releaseMonitor sets this flag. It is checked again after each wait, so a stop during
     * the wait skips the refresh.
     */
    boolean m_shouldStop = false;
    private Object m_monitor = new Object();
    private Scheduler m_sc = null;
    private Logger m_logger = LogService
            .loadLogger("com.sydalia.pw.scheduler", null, "PW", "FP", null, null, false, null);
    private String m_focalpoint = null;
    public static final String DEFAULT_FOCALPOINT = "PW";
    
    
    public RunScheduler() {
    	m_focalpoint=DEFAULT_FOCALPOINT;
    }
    public RunScheduler(String focal){
    	m_focalpoint=focal;
    }
    public static void main(String arg[]) throws Exception {
    	RunScheduler rsc=new RunScheduler(DEFAULT_FOCALPOINT);
        rsc.start();
    }
    
    public void run() {
        try {
            m_sc = Scheduler.getInstance(m_focalpoint);
            m_sc.startScheduler();
            while (m_shouldStop == false) {
                // Waits 180000 ms (three minutes), or less if releaseMonitor calls notifyAll
                // first.
                waitMonitor(180000);
                try {
                    if (m_shouldStop == false) {
                        m_sc.refresh();
                    }
                } catch (Exception e) {
                    m_logger.log(Level.SEVERE, "2000040", null, null, e);
                }
            }
        } catch (Throwable e) {
            m_logger.log(Level.SEVERE, "2000040", null, null, e);
        }
    }
    /**
     * If run has not yet got the scheduler, m_sc is null, but the stop flag is still set so the
     * loop exits at its first check.
     */
    public void stopScheduler() {
        if (m_sc != null) {
            m_sc.stopScheduler();
        }

        releaseMonitor();
    }
    private void waitMonitor(int millis) throws InterruptedException {
        synchronized (m_monitor) {
            m_monitor.wait(millis);
        }
    }
    private void releaseMonitor() {
        synchronized (m_monitor) {
            m_shouldStop = true;
            m_monitor.notifyAll();
        }
    }

}

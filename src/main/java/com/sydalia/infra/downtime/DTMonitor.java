package com.sydalia.infra.downtime;

/**
 * this class is used to monitor the global downtime lock
 * 
 * 
 */
public class DTMonitor {

    /**
     * singleton object used to sync all methods of the class
     */
    private static DTMonitor myInstance = null;

    /**
     * true if in a critical section
     */
    private static boolean inCritical = false;

    /**
     * used by the downtime updater. this will block the current thread until there aren't any
     * active threads in any call of the downtime API.
     */
    public static void enterCritical() {
        getMyInstance();

        // Every thread locks the same singleton, so the wait and notifyAll calls pair up on one
        // object.
        synchronized (myInstance) {
            // allow only one thread to get into a critical section
            while (inCritical == true) {
                try {
                    // An interrupt is only logged, and the loop waits again. The thread keeps
                    // blocking until the section is free.
                    myInstance.wait(); // wait to get a turn
                } catch (InterruptedException e) {
                    DTLogger.logWarning(e, "1001400");
                }
            }
            inCritical = true;
        }
    }

    /**
     * release monitor. this is done after enterCritical() after it is done allocating the section
     */
    public static void leaveCritical() {
        getMyInstance();

        synchronized (myInstance) {
            // This must run exactly once per enterCritical, for example from a finally block.
            // Otherwise every later caller waits forever.
            inCritical = false;
            myInstance.notifyAll(); // allow other threads to access the monitor
        }
    }

    /**
     * synchronized singleton initialization
     */
    private static synchronized void getMyInstance() {
        if (myInstance == null) {
            myInstance = new DTMonitor();
        }
    }

}

package com.sydalia.shared.multiThreads.mts;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

/**
 * ThreadPoolFactory.java
 *
 */
public class ThreadPoolFactory implements ThreadFactory {

    /**
     * The prefix for all threads created by this factory.
     */
    private static String DEFAULT_WORKER_NAME = "MTS Worker Thread";

    /**
     * A volatile integer used to generate thread names.
     */
    private volatile int nameSeed;

    /**
     * Setup variables.
     */
    public ThreadPoolFactory() {
        nameSeed = 0;
    }

    /**
     * @param task A runnable task to be assigned to the thread created.
     * @return A new thread.
     */
    public Thread newThread(Runnable task)
    {
        String threadName = null;
        // The increment is not atomic despite volatile; concurrent calls may produce the same
        // suffix.
        int suffix = ++nameSeed;
        // First thread is named "MTS Worker Thread 1", the next "... 2".
        threadName = DEFAULT_WORKER_NAME + " " + suffix ;

        return new Thread(task, threadName);
    }
}

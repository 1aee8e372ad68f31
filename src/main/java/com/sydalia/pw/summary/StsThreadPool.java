/*
 * Runs batches of StsSummaryParallelTask items on a shared worker pool and, from its own
 * background thread, replaces that pool when a batch is still marked active at a quarter-hour
 * boundary. getInstance creates the one instance under a class lock; its constructor builds and
 * starts the pool, and getInstance then starts the watchdog thread. processParallelWorkers sets
 * the active mark, queues the tasks, blocks until the pool reports completion and then clears the
 * mark. restartIfNeeded reads that mark under the same instance lock.
 */
package com.sydalia.pw.summary;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.RunnableListItem;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolInterface;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;

import java.util.Iterator;
import java.util.List;

public class StsThreadPool extends Thread {
    private static StsThreadPool singleton = null;

    private TaskPoolInterface m_workersPool;
    private boolean m_isActive = false;
    private boolean m_shouldStopNow = false;

    private final TaskPoolSettings m_settings = new TaskPoolSettings("STS Summary", 4, 4, 4);

    public static synchronized StsThreadPool getInstance() throws PssInternalException {
        if (singleton == null) {
            singleton = new StsThreadPool();
            singleton.start();
        }

        return singleton;
    }

    private StsThreadPool() throws PssInternalException {
        startPool();
    }

    private void startPool() throws PssInternalException {
        m_workersPool = new TaskPool(m_settings);
        m_workersPool.start();
    }

    public void processParallelWorkers(List<StsSummaryParallelTask> toDoList) throws PssInternalException {
        // Set the flag such it is clear that we are working against the daemon
        setActive(true);

        // Insert the tasks into the work's pool
        for (Iterator iterator = toDoList.iterator(); iterator.hasNext(); ) {
            RunnableListItem rli = (StsSummaryParallelTask)iterator.next();
            m_workersPool.addTask(rli);
        }

        // Wait for all tasks to complete
        m_workersPool.waitUntilAllComplete(false);

        // Done
        setActive(false);
    }

    public void run() {
        while (true) {
            long currTime = System.currentTimeMillis();
            // Rounds up to the next multiple of 15 minutes since the epoch. At 10:07:30 UTC the
            // sum is 10:22:30, division truncates it to 10:15:00, and the sleep is 7.5 minutes;
            // exactly on a boundary it sleeps a full 15.
            long nextWakeup = ((currTime + (15 * 60 * 1000)) / (15 * 60 * 1000)) * (15 * 60 * 1000);
            try {
                Thread.sleep(nextWakeup-currTime);

                restartIfNeeded();
            } catch (Throwable t) {
                System.out.println("StsThreadPool was interrpted due to: " + t.getMessage());
            }
        }
    }

    private synchronized void restartIfNeeded() throws PssInternalException {
        if (m_isActive) {
            // system should stop ASAP - finish all waiting threads
            m_shouldStopNow = true;
            // A batch still active at the wakeup is stopped with an unbounded wait before a new
            // pool replaces it and the mark is cleared.
            m_workersPool.stopWhileRunning(Long.MAX_VALUE);

            // still let it run
            m_shouldStopNow = false;

            startPool();

            m_isActive = false;
        }
    }

    private synchronized void setActive(boolean isActive) {
        m_isActive = isActive;
    }

    public boolean shouldStopNow() {
        return m_shouldStopNow;
    }
}

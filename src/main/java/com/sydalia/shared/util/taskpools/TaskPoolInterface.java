/*
 * Contract for a task pool: start it, queue Runnables with addTask, wait for the queue to drain,
 * then stop it with a bounded wait.
 */
package com.sydalia.shared.util.taskpools;

import com.sydalia.shared.util.exception.PssInternalException;

public interface TaskPoolInterface
{
    void start()
        throws PssInternalException;
    
    void setHandleThreadName(boolean handleThreadName)
        throws PssInternalException;
    
    /**
     * The argument is the longest time, in milliseconds, to wait for worker threads to end.
     */
    void stop(long waitFullTerminationInMilisec);

    /**
     * Same as stop; in TaskPool neither one holds the pool lock while waiting.
     */
    void stopWhileRunning(long waitFullTerminationInMilisec);

    void addTask(Runnable task)
        throws PssInternalException;

    void waitUntilAllComplete(boolean stopPoolWhenDone)
        throws PssInternalException;

    void waitUntilAllComplete(boolean stopPoolWhenDone,int timeout)
        throws PssInternalException;
    /**
     * TaskPool counts queued tasks plus tasks now running.
     */
    int getNumberunFinishedThreads();
}

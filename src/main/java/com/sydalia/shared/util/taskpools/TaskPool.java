package com.sydalia.shared.util.taskpools;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.PrintStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This class implement a task pool a user can add tasks to the pool (using addTask method).
 * The task will be executed as soon as possible but there is no public method that can check
 * if a single task was completed or not.
 * This class handle the task pool settings and maintains the amounts of threads, and stops
 * idle threads when there are more spare threads than allowed above the minimal amount.
 * The tasks stored in the queue in a FIFO order.
 * This thread pool only supports add task method, not return a handle or task interface for the
 * caller.
 * This it only suitable when you need to add task that do not require any return value,
 * synchronization logic or  information.
 * All started pools are kept in a static list so their status can be listed.
 */
public class TaskPool implements TaskPoolInterface
{
    // instance settings
    private TaskPoolSettings m_settings;

    //instance members
    private TasksQueue m_queue = new TasksQueue();
    /**
     * Idle workers wait on this object, not on the pool; notifying it makes them poll the queue
     * again. Waiters in waitUntilAllComplete wait on the pool itself.
     */
    private Object m_monitor = new Object();

    /** instance members - amount of actual threads that are handling jobs */
    private int m_workingThreadsAmount;
    /** instance members - amount of actual  live threads */
    private int m_liveThreadsAmount;

    // status of the pool
    private boolean m_stop;
    /**
     * Captured at construction and handed to every worker, which applies it to its own thread
     * before each queue poll.
     */
    private boolean m_isMainThread;

    /** all started pools */
    private static List<TaskPool> m_allPools = Collections.synchronizedList(new LinkedList<TaskPool>());

    public TaskPool(TaskPoolSettings settings)
        throws PssInternalException
    {
        // A new pool is stopped until start is called; tasks added before then are only queued.
        m_stop = true;
        m_settings = settings;
        m_isMainThread = MainThread.isMainThread();
    }

    /**
     * start a task pool.
     * if a task pool is started this function has no effect.
     * make sure the task pool is stoped before using/invoking this function.
     */
    public synchronized void start()
        throws PssInternalException
    {
        TaskPoolsLogger.getLogger().fine("starting pool " + m_settings.getName());

        if( !m_stop )
        {
            //pool already started
            return;
        }

        m_stop = false;
        m_workingThreadsAmount = 0;
        m_liveThreadsAmount = 0;
        launchThreads();

        // Added only on a real start; stopWhileRunning removes it again.
        m_allPools.add(this);
    }

    /**
     * this function starts the required minimum amount of workers (threads).
     */
    private void launchThreads()
        throws PssInternalException
    {
        // Example: 3 queued tasks with min 2 and max 4 start min(3+2, 4) = 4 threads, so tasks
        // queued before start are picked up at once.
        int startAmount = m_queue.size() + m_settings.getThreadAmountMin();
        if( startAmount > m_settings.getThreadAmountMax() )
            startAmount = m_settings.getThreadAmountMax();

        for( int i = 0; i < startAmount; i++ )
            startWorkerThread();
    }

    /**
     * this function starts a task  worker (thread).
     */
    private void startWorkerThread()
        throws InfraException
    {
        // create a new worker
        TaskPoolWorker worker = new TaskPoolWorker(this,m_monitor,m_isMainThread);

        // The live count is raised only after the thread has started; a failure leaves the counts
        // unchanged.
        try
        {
            // prepare and start the thread
            Thread thread = new Thread(worker);
            // Daemon threads, so a running pool never keeps the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }
        catch(Throwable e)
        {
            throw new InfraException(e,"unable to start thread");
        }

        // update instance
        updateWorkerAlive(+1);
    }

    /**
     * add task the pool queue.
     * if the pool is stopped, the task is only queued.
     *
     * @param task
     */
    public synchronized void addTask(Runnable task)
        throws PssInternalException
    {

        // The check avoids building the message when not needed; the Exception only carries the
        // caller's stack into the log.
        if (TaskPoolsLogger.getLogger().isLoggerLevelEnabled(Level.FINER))
        {
            String msg = "starting task on pool " + m_settings.getName() +
                       " live "  + m_liveThreadsAmount +
                       " working " + m_workingThreadsAmount +
                       " queue " + m_queue.size() +
                       " max "  + m_settings.getThreadAmountMax();
            TaskPoolsLogger.getLogger().fine(msg,new Exception("debug"));
        }


        // add to task queue
        m_queue.addLast(task);

        //if the pool is stopped, don't start or wake workers
        if( m_stop )
        {
            return;
        }

        // calculate if need to start new worker, if yes - start it!!
        int free = m_liveThreadsAmount - m_workingThreadsAmount;
        // free is the number of idle threads not already claimed by queued tasks. Example: 3 live,
        // 1 working, 2 queued (this one included) gives 0, so a thread is started if below max.
        free -= m_queue.size();
        if( free <= 0 && m_liveThreadsAmount < m_settings.getThreadAmountMax() )
        {
            try
            {
                startWorkerThread();
            }
            catch(PssInternalException e)
            {
                // getTask also locks the pool, so the last element is still this task; it is
                // removed so a failed thread start does not leave it queued.
                m_queue.removeLast();
                throw e;
            }
        }

        // wake up workers sleeping (if there are any)
        synchronized(m_monitor)
        {
            // Idle workers sleep up to 100 seconds on the monitor; without this notify a new task
            // could wait that long.
            m_monitor.notifyAll();
        }
    }

    /**
     * get the frist task from the queue.
     * @return
     */
    public synchronized Runnable getTask()
    {

        // The working count rises under the same lock as the poll, so isFinished never sees an
        // empty queue with the task not yet counted.
        Runnable task = m_queue.pollFirst();
        if( task != null)
        {
            updateWorkerWorking(+1);
        }

        return task;
    }

    /**
     * return is if the thread calling this function should stop.
     * NOTE - calling this function will reduce amount of live threads by 1.
     */
    public boolean stopWork()
    {
        // When true the caller has already been removed from the live count and must leave its
        // loop.
        if( needToStop() )
        {
            updateWorkerAlive(-1);
            return true;
        }
        return false;
    }

    /**
     * check if a thread should be stopped.
     */
    private boolean needToStop()
    {
        boolean debug = TaskPoolsLogger.getLogger().isLoggerLevelEnabled(Level.FINE);

        // if the pool is stopped we can stop the worker thread
        if( m_stop )
        {
            if (debug)
                TaskPoolsLogger.getLogger().fine("needtostop " + m_settings.getName() + " pool stopped - stopping");
            return true;
        }

        // if task queue has something in it , don't stop the worker
        if( m_queue.isEmpty() == false )
        {
            if (debug)
                TaskPoolsLogger.getLogger().fine("needtostop " + m_settings.getName() + " queue not empty - continue");
            return false;
        }

        String message = null;
        if (debug)
        {
            message = "needtostop " + m_settings.getName() +
                       " live "  + m_liveThreadsAmount +
                       " working " + m_workingThreadsAmount +
                       " min "  + m_settings.getThreadAmountMin() +
                       " spare " + m_settings.getThreadAmountSpareMax() + " ";
        }

        // count spare threads (idle threads above the minimal amount)
        int iSpare = m_liveThreadsAmount - m_workingThreadsAmount;
        // Example: 6 live, 1 working, min 2 gives 3 spare; with a spare max of 2 this idle worker
        // stops, leaving 5 live.
        iSpare -= m_settings.getThreadAmountMin();
        if( iSpare > m_settings.getThreadAmountSpareMax() )
        {
            if (debug)
                TaskPoolsLogger.getLogger().fine(message + "stopping");
            return true;
        }

        if (debug)
            TaskPoolsLogger.getLogger().fine(message + "continue");

        // the worker has no work to do, but the spare limit is not exceeded
        return false;
    }

    public TaskPoolSettings getSettings()
    {
        return m_settings;
    }

    /**
     * update working threads count.
     */
    public synchronized void updateWorkerWorking(int change)
    {
        // The notify wakes threads in waitUntilAllComplete, which wait on the pool itself, so they
        // check isFinished again.
        m_workingThreadsAmount += change;
        synchronized(this){
            notifyAll();
        }
    }

    @Override
    public synchronized int getNumberunFinishedThreads() {
        // Counts queued plus running tasks, not threads.
        return m_queue.size() + m_workingThreadsAmount;
    }

    /**
     * update alive threads count.
     */
    private synchronized void updateWorkerAlive(int change)
    {
        m_liveThreadsAmount += change;
    }

    /**
     * get live threads count.
     */
    public synchronized int getCurrentLiveThreads()
    {
        return m_liveThreadsAmount;
    }

    /**
     * get working threads count.
     */
    public synchronized int getCurrentWorkingThreads()
    {
        return m_workingThreadsAmount;
    }

    /**
     * stop the pool, waiting up to the given time for the threads to terminate.
     */
    public void stop(long waitFullTerminationInMilisec)
    {
        // Does not hold the pool lock during the wait, so workers can update the counts and
        // terminate.
        stopWhileRunning(waitFullTerminationInMilisec);
    }

    /**
     * stop the pool without locking it, waiting up to the given time for the threads to terminate.
     */
    public void stopWhileRunning(long waitFullTerminationInMilisec)
    {
        TaskPoolsLogger.getLogger().fine("stopping pool " + m_settings.getName());

        // already stopping ?
        if( m_stop )
        {
            // This also makes stopping a pool that was never started a no-op.
            return;
        }

        // notify to stop
        m_stop = true;

        // notify and wait until threads will fully terminate
        boolean waitFirst = true;
        long time_start = System.currentTimeMillis();
        synchronized(m_monitor)
        {
            m_monitor.notifyAll();
        }
        // Waits until every worker has left the live count or the limit passes; a limit of 0 may
        // still pause once for 200 ms. Threads still running a task keep running after return.
        while( m_liveThreadsAmount > 0 )
        {
            // force each thread check if it can read from buffer and continue
            synchronized(m_monitor)
            {
                m_monitor.notifyAll();
            }

            // check max wait time
            long diff = System.currentTimeMillis() - time_start;
            if( diff > waitFullTerminationInMilisec )
            {
                // if time out has accured, then we stop the wait
                break;
            }

            // let threads finish what they are doing
            if( waitFirst == false )
            {
                // The first pass skips the sleep so workers woken by the notify above can exit
                // without delay.
                EnhancedTime.sleep(200);
            }

            waitFirst = false;
        }

        // remove from list
        m_allPools.remove(this);
    }

    public static void listAll(PrintStream out)
    {
        if (m_allPools == null)
        {
            out.println("No pools defined");
            return;
        }

        for (TaskPool p : m_allPools)
        {
            p.printStatus(out);
        }
    }

    public void printStatus(PrintStream out)
    {
        out.println();

        m_settings.print(out);

        out.println("Current live      : " + m_liveThreadsAmount);
        out.println("Current working   : " + m_workingThreadsAmount);

        out.println();
    }

    private synchronized boolean isFinished()
    {
        // Finished means no task is queued and none is running.
        if (m_queue.isEmpty() == true && m_workingThreadsAmount == 0)
            return true;

        return false;
    }

    public void waitUntilAllComplete(boolean stopPoolWhenDone)
        throws PssInternalException
    {
        waitUntilAllComplete(stopPoolWhenDone,0);
    }

    public void waitUntilAllComplete(boolean stopPoolWhenDone,int timeout)
            throws PssInternalException
    {
        long start = System.currentTimeMillis();
        // Returns at once if the pool is stopped, including when another caller stops it during
        // the wait.
        while (m_stop == false)
        {
            if (isFinished() == true)
            {
                if (stopPoolWhenDone == true)
                    stop(0);

                return;
            }

            // verify timeout if needed
            checkTimeout(timeout,start);

            synchronized(this)
            {
                try
                {
                    // updateWorkerWorking notifies on each completion; the 5 second limit covers a
                    // notify missed between isFinished and wait, and lets checkTimeout run.
                    wait(5000L);
                }
                catch(InterruptedException e)
                {
                    // ignore: completion is checked again in the loop
                }
            }
        }
    }

    private void checkTimeout(int timeout,long start)
            throws PssInternalException
    {
        // timeout is in milliseconds; 0 means wait without limit.
        if (timeout == 0)
            return; // no timeout

        long now = System.currentTimeMillis();
        long time = now - start;
        if (time < timeout)
            return; // no timeout

        // Throwing leaves the pool running with its remaining tasks.
        throw new InfraException(null,"timeout waiting for pool " + m_settings.getName() + " timeout is " +
                                 timeout);
    }

    /**
     * The setter ignores its argument and the getter always reports false, so thread names are
     * never changed by this pool.
     */
    public void setHandleThreadName(boolean handleThreadName)
                    throws PssInternalException
    {
    }

    public boolean isHandleThreadName()
    {
        return false;
    }
}

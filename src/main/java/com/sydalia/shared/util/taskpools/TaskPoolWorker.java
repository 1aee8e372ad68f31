package com.sydalia.shared.util.taskpools;

import com.sydalia.infra.main.core.threads.MainThread;

/**
 * This class implements a worker thread that runs tasks for a TaskPool.
 */
public class TaskPoolWorker implements Runnable
{
    private TaskPool m_pool;
    private Object m_monitor;
    private boolean m_mainThread;

    public TaskPoolWorker(TaskPool pool,Object monitor,boolean mainThread)
    {
        m_pool = pool;
        m_monitor = monitor;
        m_mainThread = mainThread;
    }

    public void run()
    {
        // getTask and stopWork keep the pool's working and live counts matched to this thread's
        // state; the loop only ends when stopWork says so.
        while( true )
        {
            // re-initilize the thread's main-thread flag
            MainThread.setMainThread(m_mainThread);

            // get next task if there is and then run it
            Runnable task = m_pool.getTask();
            if( task == null )
            {
                boolean keepRunning = waitForPool();
                if (keepRunning == false)
                    return;

                continue;
            }

            // execute!
            performTask(task);
            // Pairs with the increment in getTask; performTask never throws, so the count always
            // drops.
            m_pool.updateWorkerWorking(-1);
        }
    }

    private boolean waitForPool()
    {
        if( m_pool.stopWork())
            return false;

        // there is no job for me, I should sleep and wait for the next future job.
        synchronized(m_monitor)
        {
            try
            {
                // Sleeps up to 100 seconds; addTask and stop notify the monitor, and the timeout
                // makes an idle worker check the spare limit again.
                m_monitor.wait(1000*100);
            }
            catch(InterruptedException e)
            {
                // ignore
            }
        }

        return true;
    }

    private void performTask(Runnable task)
    {
        try
        {
            task.run();//If an error occurs during task run, we must continue
        }
        catch(Throwable e)
        {
            //handle error if occurs
            String name = m_pool.getSettings().getName();
            // The error is logged with the pool name and then dropped, so this worker keeps
            // serving the queue.
            TaskPoolsLogger.getLogger().warning("1001310","run task failed",new Object[]{name},e);
        }
    }

}

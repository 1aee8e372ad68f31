package com.sydalia.shared.util.taskpools;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * This class is used to execute a group of Runnables (doWork) with a new temporary thread pool,
 * and wait for all Runnables to end and then retrieve and handle all errors.
 */
public abstract class RunnableListItem implements Runnable
{
    private Throwable m_error = null;

    private boolean m_done = false;

    /**
     * runnable task (implement this method)
     */
    protected abstract void doWork()
        throws Exception;

    /**
     * runnable execution (caller is class RunnableListRunAndCheck)
     */
    public void run()
    {
        // Any Throwable from doWork is stored instead of thrown, so the pool worker never sees it;
        // read it with runnableVerifyOk or runnableGetError.
        try
        {
            doWork();
        }
        catch(Throwable e)
        {
            m_error = e;
        }

        // The flag is set before notifyAll, so a woken waiter sees it on its next loop check.
        m_done = true;
        synchronized(this)
        {
            notifyAll();
        }
    }

    /**
     * used to  reset settings
     */
    public void runnableReset()
        throws PssInternalException
    {
        // Call this before running the item again; otherwise the previous error and done flag
        // carry over.
        m_done = false;
        m_error = null;
    }

    /**
     * use to catch any error that occurred during the run
     */
    public void runnableVerifyOk()
        throws PssInternalException
    {
        if (m_error != null)
            throw new InfraException(m_error,"error in runnable task");
    }

    /**
     * used to wait until a runnable is done.
     * @param throwIfFailed
     */
    public void runnableWaitUntilDone(boolean throwIfFailed)
        throws PssInternalException
    {
        while( !m_done )
        {
            synchronized(this)
            {
                try
                {
                    // The 5 second limit means a notify sent between the m_done check and this
                    // wait only delays the waiter.
                    wait(5000L);
                }
                catch(Exception e)
                {
                }
            }
        }

        if (throwIfFailed)
        {
            runnableVerifyOk();
        }
    }

    public Throwable runnableGetError()
    {
        return m_error;
    }

    public boolean runnableIsDone()
    {
        return m_done;
    }

}

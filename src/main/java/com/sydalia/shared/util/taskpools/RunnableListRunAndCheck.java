package com.sydalia.shared.util.taskpools;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.LinkedList;
import java.util.List;

/**
 * this class is used to collect a group of RunnableListItem
 */
public class RunnableListRunAndCheck
{
    private int m_poolSize;
    private LinkedList<RunnableListItem> m_items = new LinkedList<RunnableListItem>();
    private TaskPool m_pool;

    /**
     * create a new instance and load poolSize from registry.
     */
    public RunnableListRunAndCheck(String poolSizeRegistryPath)
        throws PssInternalException
    {
        m_poolSize = QuickRegistry.getValueInt(poolSizeRegistryPath);
    }

    /**
     * createa new instance
     */
    public RunnableListRunAndCheck(int poolSize)
        throws PssInternalException
    {
        m_poolSize = poolSize;
    }

    /**
     * add item
     * @param item
     */
    public void addItem(RunnableListItem item)
    {
        m_items.add(item);
    }

    /**
     * execute the group of items (using a new temporary taskpool). Wait for group and check each;
     * @param stopPool
     * @throws PssInternalException
     */
    public void runAndCheck(boolean stopPool)
        throws PssInternalException
    {
        // All items finish before any is checked; the first failing item, in list order, is
        // thrown.
        run(stopPool,true);

        // check results
        for (RunnableListItem item : m_items)
        {
            item.runnableVerifyOk();
        }
    }

    public void run(boolean stopPoolWhenDone, boolean waitForAll)
        throws PssInternalException
    {
        // create a new pool
        TaskPoolSettings settings = new TaskPoolSettings("runnable-list",0,m_poolSize,0);
        m_pool = new TaskPool(settings);
        m_pool.start();
        try
        {
            // add runnable tasks
            for (RunnableListItem item : m_items)
            {
                m_pool.addTask(item);
            }
        }
        finally
        {
            // The wait runs in finally, so items already queued are still waited for if addTask
            // throws part way.
            if (waitForAll == true)
                m_pool.waitUntilAllComplete(stopPoolWhenDone);
        }
    }


    public void waitUntilAllComplete(boolean stopPool)
        throws PssInternalException
    {
        m_pool.waitUntilAllComplete(stopPool);
    }

    public List<RunnableListItem> getAll()
    {
        return m_items;
    }

    /**
     * stop/release pool. to be used only after waitUntilCompleted was called manually on the list
     */
    public void stop()
    {
        // Does not wait for the threads to end. Requires run to have been called first, since
        // m_pool is unset before that.
        m_pool.stop(0);
    }
}

package com.sydalia.shared.multiThreads.mts;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

/**
 * A ThreadPoolManager manages the thread pool.
 * 
 */
class ThreadPoolManager
{
    // Logger that is uniform for the product
    private static LogServices rlogger=LogWizard.getLoggerLocal("com.sydalia.shared.multiThreads.mts", "IN", "INBA", true);

    /** The PooledExecutor associated with this object. */
    private PooledExecutor pooledExecutor = new MTSPooledExecutor();

    /**
     * Create a ThreadPoolManager with a given size.
     */
    public ThreadPoolManager(int poolSize) 
    {
        pooledExecutor.setThreadFactory(new ThreadPoolFactory());
        // A negative keep-alive means idle threads wait forever, so the pool stays at poolSize
        // threads.
        pooledExecutor.setKeepAliveTime(-1);
        pooledExecutor.setMaximumPoolSize(poolSize);
        // Min and max are equal, giving a fixed-size pool; extra tasks wait in the unbounded
        // LinkedQueue.
        pooledExecutor.setMinimumPoolSize(poolSize);
        
        if(rlogger.finerActive()) rlogger.finer("2050900: ThreadPool module created with pool size " + poolSize);
    }

    /**
     * Stop the thread pool. Don't allow any new Tasks to be added.
     */
    public void shutDown() {
        // Interrupts running workers; a task interrupted this way still clears the flag before
        // returning itself to the scheduling channel.
        pooledExecutor.shutdownNow();
        if(rlogger.finerActive()) rlogger.finer("2050901: Thread pool SHUTDOWN performed");
    }

    /**
     * Get access to the Executor object
     */
    Executor getExecutor() {
        return pooledExecutor;
    }

    /**
     * Executor that marks each Task as being at the execution channel
     * before handing it to the pool.
     */
    class MTSPooledExecutor extends PooledExecutor {
        
        public MTSPooledExecutor() { super(new LinkedQueue()); }

        public void execute(Runnable item) throws InterruptedException {
            // only for Tasks, who cares about the other commands anyway.
            ((Task) item).setLifeCycle(Task.AT_EXECUTION_CHANNEL); 
            super.execute(item);
        }
    }

}

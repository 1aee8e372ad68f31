package com.sydalia.javaperf.lib.aggregator;

/**
 * The abstract ThreadLocal implementation for an aggregator
 *
 */

public abstract class ThreadStackLocal
{
    /**
     * Factory method to return ThreadLocal with given strategy
     * @param  listener     The mommy to notify when a new thread is added and
     *                      when the application kills it. This is usually
     *                      The aggregator.
     * @param  strategy     The strategy:
     * @return              The threadLocal implementation.
     */
    public static ThreadStackLocal Factory(ThreadStackListener listener, ThreadLocalStrategy strategy, int maxDepth )
    {
        // Any other strategy, including PerformancePack and null, throws IllegalArgumentException.
        if (strategy == ThreadLocalStrategy.JavaTLS)
        {
            return new ThreadStackLocalJava(listener, maxDepth);
        }
        else
        {
            throw new IllegalArgumentException(
                    "ThreadLocalStrategy "+strategy+" not yet implemented");
        }
    }
    
    public abstract ThreadStack get();
    
    /**
     * Replaces the calling thread's stack only.
     */
    public abstract void set(ThreadStack value);
    
    public abstract void clear();
}

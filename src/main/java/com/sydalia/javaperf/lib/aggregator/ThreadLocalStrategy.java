/*
 * Two singleton values compared by identity; ThreadStackLocal.Factory accepts only JavaTLS and
 * rejects PerformancePack.
 */
package com.sydalia.javaperf.lib.aggregator;

/**
 * Strategy for implementing thread-local stack
 *
 */

public final class ThreadLocalStrategy
{
    public final static ThreadLocalStrategy JavaTLS            = new ThreadLocalStrategy();
        
    public final static ThreadLocalStrategy PerformancePack    = new ThreadLocalStrategy();
        
    private ThreadLocalStrategy()
    {
    }

}

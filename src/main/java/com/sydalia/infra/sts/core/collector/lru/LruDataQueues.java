package com.sydalia.infra.sts.core.collector.lru;

/**
 * Factory for the LRU queues; each call creates a new queue.
 */
public class LruDataQueues
{
    /**
     * cleanPeriod is not used, so no periodic cleaning is set up here. Callers must call clean
     * themselves.
     */
    public static LruDataQueue getQueue(int allowedMemorySizeMB, long cleanPeriod)
    {
        LruDataQueue queue;

        queue = new LruDataQueue(allowedMemorySizeMB);

        return queue;
    }
}

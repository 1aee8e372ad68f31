package com.sydalia.infra.sts.core.collector.lru;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LruDataQueueTest {

    @Test(timeout = 10000)
    public void aQueueOfTwoGigabytesKeepsWhatIsAdded() {
        LruDataQueue queue = new LruDataQueue(2048);
        queue.add(new LruDataNode(1));
        queue.add(new LruDataNode(2));
        assertTrue(queue.contains(1));
        assertTrue(queue.contains(2));
    }
}

package com.sydalia.shared.util.taskpools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sydalia.shared.util.logger.LogService;

public class TaskPoolTest {

    @BeforeClass
    public static void quietLoggers() {
        LogService.loggerMode = LogService.JUNIT_MODE;
    }

    @Test
    public void stopReturnsAsSoonAsTheIdleWorkersHaveLeft() throws Exception {
        TaskPool pool = new TaskPool(new TaskPoolSettings("test", 2, 2, 0));
        pool.start();
        long start = System.currentTimeMillis();
        pool.stop(10000);
        assertTrue("stop waited its whole limit", System.currentTimeMillis() - start < 5000);
        assertEquals(0, pool.getCurrentLiveThreads());
    }
}

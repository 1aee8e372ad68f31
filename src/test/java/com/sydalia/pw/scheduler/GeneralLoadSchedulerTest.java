package com.sydalia.pw.scheduler;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.time.I3Time;

public class GeneralLoadSchedulerTest {

    @BeforeClass
    public static void quietLoggers() {
        LogService.loggerMode = LogService.JUNIT_MODE;
        I3Time.getTimeSafe(); // no I3 time cache file in a test run
    }

    @Test
    public void runWithoutConnectionPoolEndsQuietly() {
        // no pool is reachable in a test run, so the first run fails before any task group exists
        new GeneralLoadScheduler(0, 0, 0, 0, "DAYS", 1, 8, "LOAD", -1).runTask();
    }
}

package com.sydalia.shared.util.scheduler;

import static org.junit.Assert.assertTrue;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.time.I3Time;

public class SchedulerTaskTest {

    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    @BeforeClass
    public static void quietLoggers() {
        LogService.loggerMode = LogService.JUNIT_MODE;
        I3Time.getTimeSafe(); // no I3 time cache file in a test run
    }

    @Test
    public void alignedTaskFirstRunsAtTheNearestBoundary() throws Exception {
        long now = System.currentTimeMillis();
        Element data = new Element("schedule");
        data.addContent(new Element("class-name").setText("none"));
        data.addContent(new Element("run-every").setText(Long.toString(DAY)));
        data.addContent(new Element("align-time").setText("true"));
        data.addContent(new Element("align-offset").setText(Long.toString(now % DAY + HOUR)));

        long next = new SchedulerTask(data).handle(new Object());

        assertTrue("first run at " + next + ", expected about " + (now + HOUR), next >= now && next < now + 2 * HOUR);
    }
}

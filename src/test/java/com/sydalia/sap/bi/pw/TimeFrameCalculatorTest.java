package com.sydalia.sap.bi.pw;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

import com.sydalia.sap.bi.communication.SapBiException;

public class TimeFrameCalculatorTest {

    private static final long HOUR = 3600L * 1000;
    private static final long DAY = 24 * HOUR;

    private static TimeFrameCalculator frame(long startAgo, long endAgo) throws Exception {
        long now = System.currentTimeMillis();
        return new TimeFrameCalculator(new Date(now - startAgo), new Date(now - endAgo), "ignored");
    }

    @Test
    public void summaryLevelFollowsHowFarBackTheFrameStartsAndWidensByFourUnits() throws Exception {
        long now = System.currentTimeMillis();
        Date start = new Date(now - 2 * HOUR), end = new Date(now - HOUR);
        TimeFrameCalculator t = new TimeFrameCalculator(start, end, "T");
        assertEquals("T", t.getSummaryLevel());
        assertEquals(start.getTime() - 4 * 15 * 60 * 1000L, t.getStartTimeFrame());
        assertEquals(end.getTime() + 4 * 15 * 60 * 1000L, t.getEndTimeFrame());

        start = new Date(now - 10 * DAY);
        TimeFrameCalculator d = new TimeFrameCalculator(start, end, "T");
        assertEquals("D", d.getSummaryLevel());
        assertEquals(start.getTime() - 4 * DAY, d.getStartTimeFrame());
        assertEquals(end.getTime() + 4 * DAY, d.getEndTimeFrame());

        assertEquals("T", frame(4 * DAY, 0).getSummaryLevel());
        assertEquals("D", frame(6 * DAY, 0).getSummaryLevel());
        TimeFrameCalculator w = frame(100 * DAY, 0);
        assertEquals("W", w.getSummaryLevel());
        assertEquals("widened by four weeks on each side", 100 * DAY + 2 * 28 * DAY,
                w.getEndTimeFrame() - w.getStartTimeFrame());
        assertEquals("M", frame(400 * DAY, 0).getSummaryLevel());
    }

    @Test(expected = SapBiException.class)
    public void frameStartingInTheFutureIsRejected() throws Exception {
        frame(-HOUR, -2 * HOUR);
    }
}

package com.sydalia.pw.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.time.I3Time;

public class ReusableTaskTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    @BeforeClass
    public static void quietLoggers() {
        LogService.loggerMode = LogService.JUNIT_MODE;
        I3Time.getTimeSafe(); // no I3 time cache file in a test run
    }

    private static Calendar calendarOf(Timestamp t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t.getTime());
        return c;
    }

    private static void assertAheadWithin(Timestamp next, long before, long window) {
        assertTrue(next + " is in the past", next.getTime() >= before);
        assertTrue(next + " is too far ahead", next.getTime() <= System.currentTimeMillis() + window);
    }

    @Test
    public void weeklyTaskRunsOnItsWeekdayAndHourWithinTheComingWeek() {
        long before = System.currentTimeMillis() - 1000;
        AlgoScheduler task = new AlgoScheduler(2, 4, 30, 0, "WEEKS", 1, 8, "SmarTune", -1);
        Timestamp next = task.getNextScheduledTime();

        Calendar c = calendarOf(next);
        assertEquals(Calendar.TUESDAY, c.get(Calendar.DAY_OF_WEEK));
        assertEquals(4, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        assertEquals(0, c.get(Calendar.SECOND));
        assertAheadWithin(next, before, 7 * DAY + 2 * 60 * MINUTE);
    }

    @Test
    public void dailyAndMinuteTasksStartAtTheirNextSlot() {
        long before = System.currentTimeMillis() - 1000;
        AlgoScheduler daily = new AlgoScheduler(0, 23, 59, 0, "DAYS", 1, 8, "SmarTune", -1);
        Calendar d = calendarOf(daily.getNextScheduledTime());
        assertEquals(23, d.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, d.get(Calendar.MINUTE));
        assertAheadWithin(daily.getNextScheduledTime(), before, DAY + 60 * MINUTE);

        AlgoScheduler quarterly = new AlgoScheduler(0, 0, 0, 0, "MINUTES", 15, 8, "SmarTune", -1);
        Calendar q = calendarOf(quarterly.getNextScheduledTime());
        assertEquals(0, q.get(Calendar.MINUTE) % 15);
        assertEquals(0, q.get(Calendar.SECOND));
        assertAheadWithin(quarterly.getNextScheduledTime(), before, 15 * MINUTE);
    }

    @Test
    public void disabledTaskIsNeverDue() {
        AlgoScheduler task = new AlgoScheduler(2, 4, 0, 0, "WEEKS", 1, 8, "SmarTune", -1);
        task.setDisabled(true);
        assertEquals(Long.MAX_VALUE, task.nextScheduleTime());
    }
}

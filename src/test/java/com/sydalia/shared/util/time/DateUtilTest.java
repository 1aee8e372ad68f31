package com.sydalia.shared.util.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;

import org.junit.Test;

public class DateUtilTest {

    private static Timestamp at(String text) {
        return Timestamp.valueOf(text);
    }

    @Test
    public void aMonthLaterKeepsTheEndOfTheMonth() {
        assertEquals(at("2002-03-31 10:20:30.0"), DateUtil.addOneMonthTimeStamp(at("2002-02-28 10:20:30.0")));
        assertEquals(at("2002-02-28 08:00:00.0"), DateUtil.addOneMonthTimeStamp(at("2002-01-31 08:00:00.0")));
        assertEquals(at("2002-02-15 08:00:00.0"), DateUtil.addOneMonthTimeStamp(at("2002-01-15 08:00:00.123")));
        assertEquals("2003-01-10 00:00:00.0", DateUtil.addOneMonth("2002-12-10 00:00:00"));
        assertNull(DateUtil.addOneMonth(null));
    }

    @Test
    public void weeksRunFromMondayToSunday() {
        Timestamp wednesday = at("2004-10-06 15:45:00.0");
        assertEquals(at("2004-10-04 00:00:00.0"), DateUtil.getFirstDayOfWeekTimestamp(wednesday));
        assertEquals(at("2004-10-10 23:59:59.0"), DateUtil.getEndOfWeekTimestamp(wednesday));
        // a Sunday belongs to the week that started six days before
        assertEquals(at("2004-09-27 00:00:00.0"), DateUtil.getFirstDayOfWeekTimestamp(at("2004-10-03 12:00:00.0")));
    }

    @Test
    public void monthBoundariesFollowTheCalendar() {
        assertEquals(at("2004-02-01 00:00:00.0"), DateUtil.getFirstDayOfMonthTimestamp(at("2004-02-17 13:14:15.0")));
        assertEquals(at("2004-02-29 00:00:00.0"), DateUtil.getLastDayOfMonthTimestamp(at("2004-02-17 13:14:15.0")));
        assertEquals(at("2003-02-28 00:00:00.0"), DateUtil.getLastDayOfMonthTimestamp(at("2003-02-01 00:00:00.0")));
        assertEquals(at("2004-11-30 00:00:00.0"), DateUtil.getLastDayOfMonthTimestamp(at("2004-11-30 23:00:00.0")));
    }

    @Test
    public void hoursAndMinutesAreAddedExactly() {
        assertEquals(at("2004-10-06 18:45:00.0"), DateUtil.addHours(at("2004-10-06 15:45:00.0"), 3));
        assertEquals(at("2004-10-06 16:00:00.0"), DateUtil.addMinutes(at("2004-10-06 15:45:00.0"), 15));
    }
}

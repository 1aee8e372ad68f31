package com.sydalia.insight.commonutils;

import static org.junit.Assert.*;

import java.util.TimeZone;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void monthlySliceStartsAtTheGmtMonthStartInAnyZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            assertEquals("2026-02-01 00:00:00", TimeUtils.getLastTimeslice("M", "2026-02-28 20:00:00"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

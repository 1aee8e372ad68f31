package com.sydalia.shared.util.time;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

import com.sydalia.shared.util.logger.LogService;

public class I3TimeZoneTest {

    @Test
    public void withNoServerAndNoCacheTheOffsetIsTheDefaultZones() {
        LogService.loggerMode = LogService.JUNIT_MODE;
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            I3TimeZone tz = new I3TimeZone();
            assertEquals(tz.getOffset(new Date()), tz.getOffset(), 0.0f);
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}

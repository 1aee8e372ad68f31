package com.sydalia.fs.reports.formats;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Report durations are shown as hh:mm:ss from values counted in seconds, minutes or hours. */
public class TimeNumberFormatTest {

    private Locale saved;

    @Before
    public void useUsLocale() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void formatsDurationsInTheGivenUnit() {
        assertEquals("01:01:01", new TimeNumberFormat(TimeNumberFormat.IN_SECONDS).format(3661));
        assertEquals("00:01:30", new TimeNumberFormat(TimeNumberFormat.IN_MINUTES).format(1.5));
        assertEquals("02:15:00", new TimeNumberFormat(TimeNumberFormat.IN_HOURS).format(2.25));
        assertEquals("an unknown unit counts seconds", "00:00:59", new TimeNumberFormat("days").format(59));
        assertEquals("26:00:00", new TimeNumberFormat(TimeNumberFormat.IN_HOURS).format(26));
    }

    @Test
    public void subSecondPrecisionKeepsTenths() {
        TimeNumberFormat f = new TimeNumberFormat(TimeNumberFormat.IN_SECONDS);
        f.setLessThanSecond(true);
        assertEquals("00:00:05.3", f.format(5.26));
        assertEquals("00:01:00.5", f.format(60.5));
    }
}

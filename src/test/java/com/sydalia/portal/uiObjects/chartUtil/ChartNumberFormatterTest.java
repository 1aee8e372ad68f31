package com.sydalia.portal.uiObjects.chartUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.ParsePosition;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sydalia.portal.shared.format.Formatter;

/** Chart axes label their ticks through the portal formatter in the field's output format. */
public class ChartNumberFormatterTest {

    private Locale saved;

    @Before
    public void useUsLocale() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void axisTicksAreShownInTheFieldFormat() {
        Formatter formatter = new Formatter(null, "webapp");
        assertEquals("1,234.50", new ChartNumberFormatter(null, "float", formatter).format(1234.5));
        assertEquals("12.25%", new ChartNumberFormatter(null, "percentage-float", formatter).format(12.25));
        assertEquals("1,235", new ChartNumberFormatter(null, "number", formatter).format(1234.6));
        assertEquals("01:01:01.5", new ChartNumberFormatter(null, "duration-HH:MI:SS.T", formatter).format(3661.5));
        assertEquals("long ticks go the same way", "7", new ChartNumberFormatter(null, "number", formatter).format(7L));
        assertEquals("a string field shows the raw value", "3.0", new ChartNumberFormatter(null, "string", formatter).format(3));
        assertNull(new ChartNumberFormatter(null, "float", formatter).parse("1", new ParsePosition(0)));
    }
}

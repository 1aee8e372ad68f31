package com.sydalia.fs.reports.formats;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Report values are shown scaled to K/M/G... (or KB/MB/GB... for byte units). */
public class BigNumberFormatTest {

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
    public void scalesLargeValuesAndAppendsTheUnit() {
        BigNumberFormat f = new BigNumberFormat("0.##", false);
        assertEquals("999.5", f.format(999.5));
        assertEquals("3K", f.format(3000.0));
        assertEquals("1.5K", f.format(1500.0));
        assertEquals("2.5M", f.format(2500000.0));
        assertEquals("7G", f.format(7e9));
        assertEquals("1T", f.format(1e12));
        assertEquals("3P", f.format(3e15));
        assertEquals("whole values use integer division", "1K", f.format(1500L));
    }

    @Test
    public void byteUnitsScaleBy1024() {
        BigNumberFormat f = new BigNumberFormat("0", true);
        assertEquals("1000", f.format(1000.0));
        assertEquals("2KB", f.format(2048.0));
        assertEquals("1.5MB", f.format(1024 * 1024 * 1.5));
        assertEquals("3GB", f.format(3L * 1024 * 1024 * 1024));
    }
}

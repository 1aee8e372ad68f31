package com.sydalia.sap.bi.BIBusinessLogic;

import static org.junit.Assert.*;

import java.util.GregorianCalendar;

import org.junit.Test;

public class SAPUtilTest {

    @Test
    public void sapTimeStampKeepsItsMonthAndDay() throws Exception {
        GregorianCalendar gc = SAPUtil.parseStringToDate("20240131235959");
        assertEquals(GregorianCalendar.JANUARY, gc.get(GregorianCalendar.MONTH));
        assertEquals(31, gc.get(GregorianCalendar.DAY_OF_MONTH));
        assertEquals("2024-01-31 23:59:59.0", SAPUtil.parseGregorianCalendarToI3Date(gc));
        assertEquals("31012024", SAPUtil.parseGregorianCalendarToSapDate(gc));
    }
}

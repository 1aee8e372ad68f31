package com.sydalia.insight.loading.fwr2;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class LocationTest {

    private static Location row(long start, long end, int id) throws Exception {
        Element e = new SAXBuilder().build(new StringReader("<row><STARTIP>" + start + "</STARTIP><ENDIP>" + end
                + "</ENDIP><ID>" + id + "</ID></row>")).getRootElement();
        return new Location(e);
    }

    /** The loader's lookup: sort the locations, then take the first one that holds the address. */
    private static int locate(List<Location> sorted, long ip) {
        IpAddr a = new IpAddr(ip);
        for (Location l : sorted) {
            if (l.belongsTo(a)) return l.id;
        }
        return 0;
    }

    @Test
    public void mostSpecificRangeWinsAfterSortingAndBoundsAreInclusive() throws Exception {
        List<Location> list = new ArrayList<Location>();
        list.add(row(0x0A000000L, 0x0AFFFFFFL, 1));   // 10.0.0.0/8
        list.add(row(0xC0A80000L, 0xC0A8FFFFL, 3));   // 192.168.0.0/16
        list.add(row(0x0A010000L, 0x0A01FFFFL, 2));   // 10.1.0.0/16 inside the /8
        Collections.sort(list);

        assertEquals(2, locate(list, 0x0A010203L));
        assertEquals(1, locate(list, 0x0A020203L));
        assertEquals("start bound included", 1, locate(list, 0x0A000000L));
        assertEquals("end bound included", 3, locate(list, 0xC0A8FFFFL));
        assertEquals("no location holds it", 0, locate(list, 0x08080808L));
    }

    @Test
    public void comparesWithAddressesForRangeSearch() throws Exception {
        Location l = row(100, 200, 9);
        assertEquals(0, l.compareTo(new IpAddr(150)));
        assertEquals(1, l.compareTo(new IpAddr(99)));
        assertEquals(-1, l.compareTo(new IpAddr(201)));
        assertEquals(1, l.compareTo(null));
        assertEquals(-1, l.compareTo(row(300, 400, 1)));
        assertEquals(1, l.compareTo(row(10, 20, 1)));
        try {
            l.compareTo("x");
            fail();
        } catch (ClassCastException expected) {
        }
    }

    @Test
    public void chainedOverlapsOrderNarrowestFirstWithoutCycle() throws Exception {
        Location wide = row(0, 100, 1);
        Location narrower = row(90, 150, 2);       // overlaps wide
        Location narrowest = row(140, 160, 3);     // overlaps narrower, clear of wide
        assertTrue(narrower.compareTo(wide) < 0);
        assertTrue(narrowest.compareTo(narrower) < 0);
        assertTrue("order is transitive", narrowest.compareTo(wide) < 0);
        assertTrue(wide.compareTo(narrowest) > 0);

        List<Location> list = new ArrayList<Location>();
        list.add(wide);
        list.add(narrowest);
        list.add(narrower);
        Collections.sort(list);
        assertEquals(3, locate(list, 145));
        assertEquals(2, locate(list, 95));
        assertEquals(1, locate(list, 50));
    }
}

package com.sydalia.javaperf.plugin;

import static org.junit.Assert.*;

import org.junit.Test;

public class VersionPatternTest {

    private static boolean m(String pattern, String version) {
        return new VersionPattern(pattern).matches(new Version(version));
    }

    @Test
    public void exactPatternMatchesVersionWithSamePrefixParts() {
        assertTrue(m("4.2", "4.2"));
        assertTrue("trailing version parts are not compared", m("4.2", "4.2.1"));
        assertTrue("parts compare as numbers", m("4.02", "4.2"));
        assertFalse(m("4.2", "4.3"));
        assertFalse("a shorter version never matches", m("4.2.1", "4.2"));
    }

    @Test
    public void plusAndMinusBoundTheVersionNumerically() {
        VersionPattern lower = new VersionPattern("4.2+");
        assertTrue(lower.isLowerBound());
        assertFalse(lower.isUpperBound());
        assertTrue(m("4.2+", "4.2"));
        assertTrue(m("4.2+", "4.10"));   // 10 > 2 as a number
        assertTrue(m("4.2+", "5.0"));
        assertFalse(m("4.2+", "4.1.9"));
        assertFalse(m("4.2+", "3.9"));

        assertTrue(new VersionPattern("4.2-").isUpperBound());
        assertTrue(m("4.2-", "4.2"));
        assertTrue(m("4.2-", "4.1.7"));
        assertFalse(m("4.2-", "4.10"));

        // a numeric part ranks above a text part
        assertTrue(m("4.beta+", "4.0"));
        assertFalse(m("4.0+", "4.beta"));
    }

    @Test
    public void starMatchesAnyPartInItsPlace() {
        assertTrue(m("4.*", "4.7"));
        assertFalse(m("4.*", "5.7"));
    }

    @Test
    public void versionsOrderPartByPartAndLongerIsGreater() {
        assertEquals(0, Version.COMPARE.compare(new Version("4.2"), new Version("4.2")));
        assertTrue(Version.COMPARE.compare(new Version("4.2"), new Version("4.2.0")) < 0);
        assertTrue(Version.COMPARE.compare(new Version("4.3"), new Version("4.2.9")) > 0);
        assertEquals(new Version("1.0.3"), new Version("1.0.3"));
        assertEquals(new Version("1.0.3").hashCode(), new Version("1.0.3").hashCode());
        assertEquals("0", new Version("1.0.3").getPart(1));
        assertNull(new Version("1.0.3").getPart(3));
    }

    @Test
    public void versionPartsOrderAsNumbers() {
        assertTrue(Version.COMPARE.compare(new Version("1.9"), new Version("1.10")) < 0);
        assertTrue(Version.COMPARE.compare(new Version("9.10.0.000"), new Version("9.6.3.000")) > 0);
    }
}

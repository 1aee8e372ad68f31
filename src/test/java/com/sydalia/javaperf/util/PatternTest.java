package com.sydalia.javaperf.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class PatternTest {

    @Test
    public void wildcardPatternsMatchClassAndMethodNames() {
        Pattern pkg = new Pattern("com.acme.*");
        assertTrue(pkg.matches("com.acme.Order"));
        assertTrue(pkg.matches("com.acme."));
        assertFalse(pkg.matches("com.acm.Order"));
        assertFalse(pkg.matches("org.acme.Order"));

        Pattern getters = new Pattern("*.get*Name");
        assertTrue(getters.matches("Order.getName"));
        assertTrue(getters.matches("a.b.Order.getCustomerName"));
        assertFalse("trailing literal must end the string", getters.matches("Order.getNameX"));
        assertFalse(getters.matches("OrdergetName"));

        // backtracking: the first "Name" found from the right is not the only candidate
        Pattern inner = new Pattern("*Name*Name");
        assertTrue(inner.matches("NameXName"));
        assertTrue(inner.matches("xNameNameName"));
        assertFalse(inner.matches("Name"));

        Pattern exact = new Pattern("java.lang.String");
        assertTrue(exact.matches("java.lang.String"));
        assertFalse(exact.matches("java.lang.StringBuilder"));
        assertFalse(exact.isWildcardPresent());
        assertTrue(pkg.isWildcardPresent());
    }

    @Test
    public void repeatedStarsCollapseAndCaseCanBeIgnored() {
        Pattern p = new Pattern("com.**.Servlet");
        assertEquals(new Pattern("com.*.Servlet"), p);
        assertTrue(p.matches("com.x.y.Servlet"));
        assertFalse(p.matches("COM.X.Servlet"));
        assertTrue(p.matches("COM.X.SERVLET", true));
        assertFalse(p.matches("COM.X.SERVLETS", true));

        assertTrue(new Pattern("*").matches(null));
        assertTrue(new Pattern("").matches(""));
        assertFalse(new Pattern("").matches("a"));
    }
}

package com.sydalia.insight.dashboard.configuration;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class BreakdownConfigurationTest {

    @Test
    public void registryBreakdownGivesOrderColorsAndRealTechnologies() throws Exception {
        BreakdownConfiguration c = new BreakdownConfiguration(new SAXBuilder().build(new StringReader(
                "<breakdown>"
                + "<WEB><color>#00FF00</color></WEB>"
                + "<J2EE><color>#0000FF</color><sub-tech><SERVLET/><EJB/></sub-tech></J2EE>"
                + "<DB><color>#FF0000</color><sub-tech><EJB/></sub-tech></DB>"
                + "</breakdown>")).getRootElement());

        assertEquals(1, c.getTechOrder("WEB"));
        assertEquals(2, c.getTechOrder("J2EE"));
        assertEquals(3, c.getTechOrder("DB"));
        assertEquals("#0000FF", c.getTechColor("J2EE", "J2EE"));

        assertEquals("J2EE", c.getRealTech("SERVLET", "J2EE"));
        assertEquals("J2EE", c.getRealTech("J2EE", "J2EE"));
        // a sub-tech listed under two technologies resolves by the reported technology
        assertEquals("J2EE", c.getRealTech("EJB", "J2EE"));
        assertEquals("DB", c.getRealTech("EJB", "DB"));
        assertEquals("unknown sub-tech is its own technology", "MQ", c.getRealTech("MQ", "WEB"));
    }
}

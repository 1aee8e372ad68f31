package com.sydalia.autodiscovery.shared.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Auto-discovery connects to a host by trying the sessions configured for its OS, in order. */
public class SessionFactoryConfigTest {

    private static final String SAX_FACTORY = "javax.xml.parsers.SAXParserFactory";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String savedFactory;

    @Before
    public void useXerces() {
        // The Oracle xmlparserv2 SAX driver, first on the build classpath, rejects the entity
        // features XMLUtils sets; use the Xerces driver (also a dependency).
        savedFactory = System.getProperty(SAX_FACTORY);
        System.setProperty(SAX_FACTORY, "org.apache.xerces.jaxp.SAXParserFactoryImpl");
    }

    @After
    public void restore() {
        if (savedFactory == null) System.clearProperty(SAX_FACTORY); else System.setProperty(SAX_FACTORY, savedFactory);
    }

    @Test
    public void sessionsAreTriedInConfiguredOrderWithTheLastWorkingOneFirst() throws Exception {
        File config = tmp.newFile("sessionConfiguration.xml");
        FileWriter w = new FileWriter(config);
        w.write("<sessionConfiguration>"
                + "<primaryPrompt>PS1&gt;</primaryPrompt>"
                + "<ssh><port>2222</port></ssh>"
                + "<sessions><os name=\"unix\">"
                + "<protocol class=\"a.SSHSession\" secured=\"true\"/>"
                + "<protocol class=\"a.TelnetSession\" secured=\"false\"/>"
                + "<protocol class=\"a.OtherSession\" secured=\"true\"/>"
                + "</os></sessions>"
                + "</sessionConfiguration>");
        w.close();

        SessionConfig config1 = SessionFactory.getInstance(config.getPath()).getSessionConfig();
        assertEquals("PS1>", config1.getPrimaryPrompt());
        assertEquals(2222, config1.getSSHPort());
        assertEquals("values the file leaves out get their defaults", ">", config1.getSecondaryPrompt());

        assertEquals(Arrays.asList("a.SSHSession", "a.TelnetSession", "a.OtherSession"),
                config1.getAvailableSessions("unix", 31, "hostA", false));
        assertEquals(Arrays.asList("a.SSHSession", "a.OtherSession"),
                config1.getAvailableSessions("unix", 31, "hostA", true));
        assertTrue(config1.getAvailableSessions("windows", 31, "hostA", false).isEmpty());

        HostsTransportCache.setChosenSessionForHost(31, "hostB", "a.OtherSession");
        assertEquals(Arrays.asList("a.OtherSession", "a.SSHSession", "a.TelnetSession"),
                config1.getAvailableSessions("unix", 31, "hostB", false));
        HostsTransportCache.setChosenSessionForHost(31, "hostC", "a.TelnetSession");
        assertEquals("a cached session that is not secured is not tried when security is enforced",
                Arrays.asList("a.SSHSession", "a.OtherSession"), config1.getAvailableSessions("unix", 31, "hostC", true));

        assertTrue("the factory is kept per configuration file",
                SessionFactory.getInstance(config.getPath()) == SessionFactory.getInstance(config.getPath()));
    }
}

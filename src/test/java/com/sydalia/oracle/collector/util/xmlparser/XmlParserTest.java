package com.sydalia.oracle.collector.util.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import com.sydalia.oracle.collector.start.exceptions.XmlParserException;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlParserTest {

    private static final String DOM_FACTORY = "javax.xml.parsers.DocumentBuilderFactory";
    private static String savedDomFactory;

    @BeforeClass
    public static void useTheJdkDomParser() {
        // The build's classpath carries Oracle's xmlparserv2, whose DocumentBuilderFactory refuses
        // the external-entity features XmlParser switches off (reported); read with the JDK parser.
        savedDomFactory = System.getProperty(DOM_FACTORY);
        System.setProperty(DOM_FACTORY, "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
    }

    @AfterClass
    public static void restoreDomParser() {
        if (savedDomFactory == null) {
            System.clearProperty(DOM_FACTORY);
        } else {
            System.setProperty(DOM_FACTORY, savedDomFactory);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private XmlParser parserFor(String xml) throws Exception {
        File f = folder.newFile("files.xml");
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return new XmlParser(f.getAbsolutePath());
    }

    @Test
    public void findsTheOneFileDeclarationWithTheGivenName() throws Exception {
        // laid out one element a line, as the collector's files.xml is
        XmlParser parser = parserFor("<files>\n"
            + " <file name=\"alert.log\">\n  <dir> /u01/trace </dir>\n  <keep>7</keep>\n  <empty/>\n </file>\n"
            + " <file name=\"o'brien.trc\">\n  <dir>/tmp</dir>\n </file>\n"
            + "<file name=\"dup\"/><file name=\"dup\"/>"
            + "</files>");

        HashMap<String, String> alert = parser.getElementByAttr("file", "name", "alert.log");
        assertEquals("/u01/trace", alert.get("dir"));
        assertEquals("7", alert.get("keep"));
        assertNull(alert.get("empty"));
        assertEquals("/tmp", parser.getElementByAttr("file", "name", "o'brien.trc").get("dir"));
        assertEquals(2, parser.elementCount("file", "name", "dup"));
        assertEquals(0, parser.elementCount("file", "name", "none"));
    }

    @Test
    public void readsACompactDeclarationWithNoWhitespace() throws Exception {
        XmlParser parser = parserFor("<files><file name=\"alert.log\"><dir>/u01/trace</dir><keep>7</keep></file></files>");

        HashMap<String, String> alert = parser.getElementByAttr("file", "name", "alert.log");
        assertEquals("/u01/trace", alert.get("dir"));
        assertEquals("7", alert.get("keep"));
        assertNull(alert.get("file"));
    }

    @Test
    public void refusesMissingOrRepeatedDeclarations() throws Exception {
        XmlParser parser = parserFor("<files><file name=\"dup\"/><file name=\"dup\"/></files>");
        for (String name : new String[] {"dup", "none"}) {
            try {
                parser.getElementByAttr("file", "name", name);
                fail("expected refusal for " + name);
            } catch (XmlParserException expected) {
                // reported to the collector
            }
        }
    }
}

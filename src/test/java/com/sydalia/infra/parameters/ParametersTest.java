package com.sydalia.infra.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

public class ParametersTest {

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static String s_previousRoot;

    @BeforeClass
    public static void productRootInATemporaryFolder() {
        // the loggers write under the product root: a temporary folder here; they use their
        // local settings instead of waiting for the registry
        s_previousRoot = CommunicationRootFolder.getRootFolder();
        System.setProperty("logging.uselocal", "true");
        CommunicationRootFolder.setRootFolder(root.getRoot().getPath());
    }

    @AfterClass
    public static void restoreProductRoot() {
        CommunicationRootFolder.setRootFolder(s_previousRoot);
    }

    private static Element xml(String text) throws Exception {
        return new SAXBuilder().build(new StringReader(text)).getRootElement();
    }

    @Test
    public void readsSimpleAndComplexParametersFromARequest() throws Exception {
        Parameters parameters = ParametersXml.produce(xml(
                "<request><parameters>"
                + "<parameter name='install-dir' value='/opt/i3'/>"
                + "<parameter name='timeout'><value>30</value></parameter>"
                + "<parameter name='web-ports'><parameter ip='1.2.3.4' port='80'/><parameter ip='1.2.3.4' port='443'/></parameter>"
                + "</parameters></request>"));

        assertEquals("/opt/i3", parameters.getParameterValue("install-dir", true));
        assertEquals(Integer.valueOf(30), parameters.getParameterValueAsInteger("timeout", true));
        ComplexParameter ports = parameters.getParameterVerifyComplex("web-ports", true, "ip", "port");
        assertEquals("ip=1.2.3.4,port=80;ip=1.2.3.4,port=443", ports.getValue());
    }

    @Test
    public void refusesParametersThatBreakTheirExpectedFormat() throws Exception {
        Parameters parameters = ParametersXml.produce(xml(
                "<parameters><parameter name='install-dir' value='/opt/i3'/>"
                + "<parameter name='web-ports'><parameter port='80'/></parameter></parameters>"));
        assertRefused(parameters, "web-ports", "ip", "port");
        assertRefused(parameters, "install-dir", "port");
        assertRefused(parameters, "no-such", "port");
        try {
            parameters.getParameterValue("no-such", true);
            fail("a missing mandatory parameter must be reported");
        } catch (PssInternalException expected) {
        }
        try {
            ParametersXml.produce(xml("<parameters><parameter name='p' value='1'><parameter a='b'/></parameter></parameters>"));
            fail("a parameter with both a value and entries is ambiguous");
        } catch (PssInternalException expected) {
        }
    }

    private static void assertRefused(Parameters parameters, String name, String... structure) {
        try {
            parameters.validateComplex(name, true, structure);
            fail(name + " must be refused");
        } catch (PssInternalException expected) {
        }
    }

    @Test
    public void separatedTextKeepsValuesThatContainTheSeparator() throws Exception {
        Parameters parameters = new Parameters();
        parameters.setParameter("a", "x:|;y");
        parameters.setParameter("b", "it's");
        parameters.setParameter("c", "");

        String stored = parameters.toStringWithSeparator(false);
        assertTrue(stored.startsWith("__" + Parameters.SEPARATOR + "__SEPSEP"));
        Parameters read = Parameters.fromStringWithSeparator(stored);
        assertEquals(3, read.size());
        assertEquals("x:|;y", read.getParameterValue("a", true));
        assertEquals("it's", read.getParameterValue("b", true));
        assertEquals("", read.getParameterValue("c", true));

        // for the database the quotes are doubled
        assertTrue(parameters.toStringWithSeparator(true).contains("it''s"));

        try {
            Parameters.fromStringWithSeparator("no separator here");
            fail("text without the separator header is corrupted");
        } catch (PssInternalException expected) {
        }
    }

    @Test
    public void settingAnEncryptedPasswordAgainAddsNoClearTwin() throws Exception {
        // the site's password settings, so that a re-encryption could run
        java.nio.file.Path settings = root.getRoot().toPath().resolve("infra/passwords/settings.xml");
        java.nio.file.Files.createDirectories(settings.getParent());
        java.nio.file.Files.write(settings, "<settings><_EncryptI3_X_/></settings>".getBytes("UTF-8"));
        String encrypted = new I3Encrypt().encryptI3Internal("admin1");
        Parameters parameters = new Parameters();
        parameters.setParameter("db-encrypted-password", encrypted);
        parameters.setParameter("db-encrypted-password", encrypted);

        assertNull(parameters.getParameterNotMandatory("db-clear-password"));
        assertEquals(1, parameters.size());
    }
}

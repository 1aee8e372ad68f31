package com.sydalia.web.setup.components.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.shared.util.exception.PssInternalException;

public class WebServerTypeTest {

    private static final String WEB_APP = WebApplication.class.getName();

    private static WebServerType load(String xml) throws Exception {
        Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
        return (WebServerType) InstanceFactory.newInstance(ConfFactory.createXMLConf(root));
    }

    private static String app(String name) {
        return "<app name=\"" + name + "\"><class-name>" + WEB_APP + "</class-name>"
             + "<app-versions enabled=\"false\" server=\"true\"/></app>";
    }

    private static String version(String name, String apps) {
        return "<ver name=\"" + name + "\"><class-name>" + WebServerVersion.class.getName() + "</class-name>"
             + "<applications enabled=\"true\">" + apps + "</applications></ver>";
    }

    @Test
    public void readsServerTypeAndOffersVersionsForTheChosenApplication() throws Exception {
        WebServerType apache = load("<web-server><class-name>" + WebServerType.class.getName() + "</class-name>"
            + "<name>Apache</name>"
            + "<cluster support=\"true\" unique-identifiers=\"false\"/>"
            + "<os unix=\"true\" windows=\"false\"/>"
            + "<dialog resourceId=\"WEB_APACHE\"><config-file enabled=\"true\"/></dialog>"
            + "<versions-list enabled=\"true\">"
            + version("2.2", app("Web") + app("Siebel"))
            + version("2.4", app("Web"))
            + "</versions-list></web-server>");

        assertEquals("Apache", apache.getName());
        assertTrue(apache.isClusterSupport());
        assertFalse(apache.isClusterUniqueIdentifiers());
        assertTrue(apache.isConfigFileEnabled());
        assertFalse(apache.isDetectedWebSiteEnabled());
        assertTrue("install dir is mandatory unless configured", apache.isInstallDirMandatory());
        assertTrue(apache.isVersionListEnabled());

        assertEquals(Arrays.asList("2.2", "2.4"), apache.getWebServerVersionNames("Web"));
        assertEquals(Arrays.asList("2.2"), apache.getWebServerVersionNames("Siebel"));
        assertEquals(Collections.emptyList(), apache.getWebServerVersionNames("PeopleSoft"));
        assertTrue("types outside the known list are always offered", apache.isApplicationTypeRelevant("Custom"));
        assertFalse(apache.isApplicationTypeRelevant("PeopleSoft"));
        assertFalse("SAP Portal belongs to SAP WAS only", apache.isApplicationTypeRelevant("SAP Portal"));

        assertEquals(Arrays.asList("Web", "Siebel"),
                     apache.getWebServerVersion("2.2").getApplicationNamesList(null));
        try {
            apache.getWebServerVersion("1.3");
            fail("an unknown web server version must be refused");
        } catch (PssInternalException expected) {
            // the setup reports the invalid version
        }
    }
}

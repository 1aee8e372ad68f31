package com.sydalia.shared.util.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

public class RegistryElementTest {

    @Test
    public void namesThatAreNotValidXmlAreEscapedInTheFileAndRestoredOnReading() throws Exception {
        RegistryElement server = new RegistryElement("10.0.0.1 main");
        server.setText("up");
        RegistryElement servers = new RegistryElement("servers");
        servers.addContent(server);

        assertEquals("10.0.0.1 main", server.getName());
        assertEquals("_-49-_0.0.0.1_-32-_main", server.getNameValidForXml());

        String file = new XMLOutputter().outputString(servers);
        assertTrue(file, file.contains("<_-49-_0.0.0.1_-32-_main>up</_-49-_0.0.0.1_-32-_main>"));

        Element read = new SAXBuilder().build(new StringReader(file)).getRootElement();
        RegistryElement reread = new RegistryElement(read);
        RegistryElement child = (RegistryElement) reread.getChildren().get(0);
        assertEquals("10.0.0.1 main", child.getName());
        assertEquals("up", child.getText());
    }

    @Test
    public void childrenWhoseNamesNeedEscapingAreFoundAndRemovedByTheirRealName() {
        RegistryElement servers = new RegistryElement("servers");
        servers.addContent(new RegistryElement("10.0.0.1 main"));
        servers.addContent(new RegistryElement("10.0.0.2 main"));

        assertEquals(1, servers.getChildren("10.0.0.1 main").size());
        assertTrue(servers.removeChild("10.0.0.1 main"));
        assertTrue(servers.removeChildren("10.0.0.2 main"));
        assertTrue(servers.getChildren().isEmpty());
    }

    @Test
    public void registryPathsAreEscapedSegmentBySegment() {
        assertEquals("/registry/servers/_-49-_0.0.0.1_-32-_main/port",
                RegistryUtils.convertToValidRegistryPath("/registry/servers/10.0.0.1 main/port"));
        assertEquals("/registry/plain-name.x", RegistryUtils.convertToValidRegistryPath("/registry/plain-name.x"));
        // the old format marked a leading digit with "__"
        assertEquals("_-53-_x", RegistryUtils.convertToValidXMLElementName("__5x", true));
        assertEquals("a/b:c", RegistryUtils.convertToRealXMLElementName(RegistryUtils.convertToValidXMLElementName("a/b:c")));
        assertTrue(RegistryUtils.isElementNameconverted("_-45-_abc"));
        assertFalse(RegistryUtils.isElementNameconverted("abc-_x_-"));
    }
}

package com.sydalia.infra.dialogs;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.infra.dialogs.locations.LocationsDialog;
import com.sydalia.shared.util.communication.ServerClassDataInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The locations dialog (in-locations) on a copy of the site: a location saved with its IP range is
 * listed back with it (in_loc_predefined_queries.xml).
 */
public class DialogsSiteTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"));
	}

	@After
	public void tearDown() throws Exception
	{
		m_site.close();
	}

	/** The message as the communication server hands it to a service. */
	private static class Message implements ServerClassDataInterface
	{
		private final Document m_in;
		private Document m_out;

		Message(String request) throws Exception
		{
			m_in = new SAXBuilder().build(new StringReader(request));
		}
		public String getServiceId() { return LocationsDialog.SERVICE_ID; }
		public Document getXml() { return m_in; }
		public InputStream getInputStream() { return new ByteArrayInputStream(new byte[0]); }
		public void putXml(Document doc) { m_out = doc; }
		public OutputStream getOutputStream() { return new ByteArrayOutputStream(); }
		public String getVersion() { return "1"; }
	}

	private static Element send(String method, String body) throws Exception
	{
		Message message = new Message("<dialogs-request><login-user-id>500</login-user-id><queries><meta-data><method>" + method
				+ "</method><last_updated/></meta-data>" + body + "</queries></dialogs-request>");
		new LocationsDialog().serverClassFunction(message);
		Element response = message.m_out.getRootElement();
		assertEquals("0", response.getChild("error").getChildText("code"));
		return response;
	}

	@Test
	public void aSavedLocationIsListedWithItsRange() throws Exception
	{
		send("setDefinition", "<definition><old/><new><parameters id=\"0\"><parameter name=\"name\" value=\"Head office\"/>"
				+ "<parameter name=\"proxy_alias\" value=\"localhost\"/></parameters></new></definition><rules><old/><new><parameters id=\"0\">"
				+ "<parameter name=\"value1\" value=\"10.1.0.0\"/><parameter name=\"value2\" value=\"10.1.255.255\"/></parameters></new></rules>");

		Element definition = send("getDefinitionsList", "<predefined-request><parameters/></predefined-request>").getChild("definitions")
				.getChild("definition");
		assertEquals("Head office", definition.getAttributeValue("name"));
		assertEquals("localhost", definition.getAttributeValue("proxy_alias"));
		Element rule = definition.getChild("rules").getChild("rule");
		assertEquals("10.1.0.0", rule.getAttributeValue("value1"));
		assertEquals("10.1.255.255", rule.getAttributeValue("value2"));
		assertEquals("167837696", m_site.pmdb("SELECT INLR_START_IP FROM PS_INLR_LOCATION_RULES"));
	}
}

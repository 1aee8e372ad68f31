package com.sydalia.infra.infraRequest;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.cli.CliSiteFixture;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The event list (in-infra, events) on a copy of the site whose framework database holds the
 * warehouse (in_events.xml): a level filter keeps the matching event, with its server's name; a
 * request of several services keeps each service's reply.
 */
public class EventsSiteTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"), true);
		m_site.update("INSERT INTO PW_INED_EVENT_DETAILS_T (INED_EVENT_ID, INED_TIMESTAMP, INED_I3_CREATE_TIME, INED_LEVEL, INED_EVENT_TEXT, "
				+ "INED_INPR_CODE, INED_INSM_ID) VALUES (1, '2026-01-01 10:00:00.000', 1000, 2, 'refresh failed', 'UD', 2000), "
				+ "(2, '2026-01-01 10:05:00.000', 2000, 3, 'sync done', 'IN', 2000)");
	}

	@After
	public void tearDown() throws Exception
	{
		m_site.close();
	}

	@Test
	public void theLevelFilterKeepsTheMatchingEvent() throws Exception
	{
		Events events = new Events();
		events.setRequest(new SAXBuilder().build(new StringReader(
				"<events><to-event-date>5000</to-event-date><level>2</level><latest-date>1500</latest-date></events>")).getRootElement());
		Element rowset = events.perform().getChild("rowset");

		assertEquals(1, rowset.getChildren("row").size());
		assertEquals("refresh failed", rowset.getChild("row").getChildText("EVENT_TEXT"));
		assertEquals("localhost", rowset.getChild("row").getChildText("SERVER_NAME"));
		// an event came after the client's latest
		assertEquals("1", rowset.getChild("rowset-info").getChildText("reload-rows"));
	}

	@Test
	public void aRequestOfSeveralServicesKeepsTheReplyBeforeAnOldRequest() throws Exception
	{
		GlobalRequest request = new GlobalRequest();
		request.prepare(new SAXBuilder().build(new StringReader("<root name=\"utils\"><request id=\"1\"><events><to-event-date>5000</to-event-date>"
				+ "<level>2</level><latest-date>1500</latest-date></events></request><request id=\"2\"><products command=\"GetAllInstalledProducts\"/>"
				+ "</request></root>")).getRootElement());
		Element response = request.perform();

		assertEquals("utils", response.getAttributeValue("name"));
		assertEquals(2, response.getChildren("response").size());
		assertEquals("1", ((Element) response.getChildren("response").get(0)).getAttributeValue("id"));
		assertEquals("2", ((Element) response.getChildren("response").get(1)).getAttributeValue("id"));
	}
}

package com.sydalia.alerts.settings.handlers.metrics.properties;

import static org.junit.Assert.assertEquals;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestHandlerInterface;
import com.sydalia.alerts.settings.handlers.metrics.settings.CreateCustomizedMetricHandler;
import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.infra.message.entities.JaxbGetMetricDescriptionTab;
import com.sydalia.infra.message.entities.JaxbGetMetricSchedulingTab;
import com.sydalia.infra.message.entities.JaxbRowset;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The alerts settings screen's metric properties, as the administrator, on a copy of the site: a
 * customized metric's customize and scheduling tabs are changed for all instances and read back
 * through the site's queries.
 */
public class MetricPropertiesSiteTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"), true);
	}

	@After
	public void tearDown() throws Exception
	{
		m_site.close();
	}

	private static JaxbRowset send(AlertsGUIRequestHandlerInterface handler, String request) throws Exception
	{
		Document gui = new SAXBuilder().build(new StringReader("<root name=\"GUI\"><login-user-id>500</login-user-id>" + request + "</root>"));
		return handler.handleRequest("500", gui, gui.getRootElement().getChild("request"));
	}

	@Test
	public void theChangedTabsAreReadBack() throws Exception
	{
		send(new CreateCustomizedMetricHandler(), "<request id=\"113\" technology_id=\"OS\" is_list=\"false\" reversed_threshold=\"false\" "
				+ "data_source=\"t\"><indicator_name>Load</indicator_name><explanation>e</explanation><program>p.sh</program></request>");
		String metric = "<request id=\"118\" indicator_id=\"30001\" instance_id=\"**\" technology_id=\"OS\">";
		send(new UpdateMetricPropertiesHandler(), metric + "<tab name=\"metric\"><data_source>O'Hara's table</data_source>"
				+ "<program>o.sh</program><is_list>true</is_list><indicator_name>O'Hara load</indicator_name><reversed_threshold>true</reversed_threshold></tab></request>");
		send(new UpdateMetricPropertiesHandler(), metric + "<tab name=\"sampling\"><is_important>true</is_important><sample_rate>5</sample_rate>"
				+ "<sample_period>10</sample_period><timing_base>1</timing_base><is_enabled>Y</is_enabled><ignore_planned_downtime>N</ignore_planned_downtime></tab></request>");

		String read = " indicator_id=\"30001\" instance_id=\"-99\" technology_id=\"OS\"/>";
		JaxbGetMetricDescriptionTab description = (JaxbGetMetricDescriptionTab) send(new GetMetricDescriptionTabHandler(), "<request id=\"1101\"" + read).getRow().get(0);
		assertEquals("O'Hara load|O'Hara's table|Y", description.getINDICATORNAME() + "|" + description.getDATASOURCE() + "|" + description.getREVERSEDTHRESHOLD());
		JaxbGetMetricSchedulingTab scheduling = (JaxbGetMetricSchedulingTab) send(new GetMetricSchedulingTabHandler(), "<request id=\"117\"" + read).getRow().get(0);
		assertEquals("5|10|true", scheduling.getSAMPLINGRATE() + "|" + scheduling.getSAMPLINGPERIOD() + "|" + scheduling.getKEYMETRIC());
	}
}

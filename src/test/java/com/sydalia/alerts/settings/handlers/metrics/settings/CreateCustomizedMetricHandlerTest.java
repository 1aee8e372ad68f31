package com.sydalia.alerts.settings.handlers.metrics.settings;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.cli.CliSiteFixture;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The alerts settings screen's request that creates a customized metric, as the administrator, on
 * a copy of the site whose framework database holds the warehouse.
 */
public class CreateCustomizedMetricHandlerTest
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

	@Test
	public void aMetricIsStoredWithTheQuotesItsTextsCarry() throws Exception
	{
		Document gui = new SAXBuilder().build(new StringReader("<root name=\"GUI\"><login-user-id>500</login-user-id>"
				+ "<request id=\"113\" technology_id=\"OR\" is_list=\"false\" reversed_threshold=\"false\" data_source=\"O'Brien's table\">"
				+ "<indicator_name>O'Brien</indicator_name><explanation>Rows of O'Brien</explanation><program>o'brien.sh</program></request></root>"));
		new CreateCustomizedMetricHandler().handleRequest("500", gui, gui.getRootElement().getChild("request"));

		assertEquals("O'Brien|O'Brien's table|Rows of O'Brien|o'brien.sh", m_site.pmdb("SELECT PUIN_INDICATOR_NAME || '|' || PUIN_DATA_SOURCE "
				+ "|| '|' || PUIN_EXPLANATION || '|' || PUIN_API FROM MN_PUIN_INDICATORS WHERE PUIN_GROUP_ID = 8"));
	}
}

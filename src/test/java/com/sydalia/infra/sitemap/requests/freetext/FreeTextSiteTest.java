package com.sydalia.infra.sitemap.requests.freetext;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.cli.CliSiteFixture;

import java.io.StringReader;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The site map's free texts (in-sitemap-simple) on a copy of the site: a text set on two
 * environments is offered back as a value of its column (in_free_text_columns.xml).
 */
public class FreeTextSiteTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"));
		m_site.update("INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_ORIGINAL_ID, INEN_NAME, INEN_INPX_ID) VALUES (1, 1, 'Sales', 0), (2, 2, 'Shop', 0)");
	}

	@After
	public void tearDown() throws Exception
	{
		m_site.close();
	}

	private static Element xml(String text) throws Exception
	{
		return new SAXBuilder().build(new StringReader(text)).getRootElement();
	}

	@Test
	public void aTextSetOnEnvironmentsIsOfferedAsAValue() throws Throwable
	{
		StringBuilder set = new StringBuilder("<request><login-user-id>500</login-user-id><environments><id>1</id><id>2</id></environments>"
				+ "<ENVIRONMENT_FREE_TEXT1 change=\"true\">Team Blue</ENVIRONMENT_FREE_TEXT1>");
		for (int i = 2; i <= 5; i++)
			set.append("<ENVIRONMENT_FREE_TEXT" + i + " change=\"false\"/>");
		new RequestSetApplicationsFreeText().doWork(xml(set + "</request>"), new Element("response"));
		assertEquals("Team Blue", m_site.pmdb("SELECT INEN_FREE_TEXT1 FROM PS_INEN_ENVIRONMENT WHERE INEN_ID = 2"));

		Element response = new Element("response");
		new RequestGetApplicationsFreeText().doWork(xml("<request><column_name>ENVIRONMENT_FREE_TEXT1</column_name></request>"), response);
		List<?> rows = response.getChild("rowsets").getChild("rowset").getChildren("row");
		assertEquals(2, rows.size());
		// the first entry leaves the column as it is
		assertEquals("false", ((Element) rows.get(0)).getChildText("CODE"));
		assertEquals("Team Blue", ((Element) rows.get(1)).getChildText("CODE"));
	}
}

package com.sydalia.fs.view.server.UDR;

import static org.junit.Assert.assertEquals;

import com.sydalia.fs.repgen.udr.ObjectTree;
import com.sydalia.infra.cli.CliSiteFixture;

import java.io.File;
import java.nio.file.Files;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Execute on a copy of the site whose object tree has two app tier groups, as the administrator.
 */
public class UDRExecuteRequestTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"));
		File udr = new File(m_site.site, "products/foresight/etc/reports/udr");
		CliSiteFixture.write(new File(udr, "dbDef/db.xml"), "<db><table name=\"PW_PWII_INSTANCE_ID\" type=\"lookup\"/>"
				+ "<table name=\"PS_INSM_SERVER_MACHINE\" type=\"lookup\"/></db>");
		CliSiteFixture.write(new File(udr, "treeDef/tree.xml"), "<tree><group name=\"Servers\" desc=\"1\" isApptier=\"true\" tech=\"OS\">"
				+ "<object id=\"1004\" name=\"Instance name\" desc=\"5\" type=\"id\"><alt table=\"PW_PWII_INSTANCE_ID\" select=\"PWII_INSTANCE_NAME\"/></object>"
				+ "</group><group name=\"Machines\" desc=\"6\" isApptier=\"true\" tech=\"IN\">"
				+ "<object id=\"1005\" name=\"Machine\" desc=\"7\" type=\"id\"><alt table=\"PS_INSM_SERVER_MACHINE\" select=\"INSM_NAME\"/></object>"
				+ "</group></tree>");
		m_site.update("INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_ORIGINAL_ID, INEN_NAME, INEN_INPX_ID) VALUES (1, 1, 'Sales', 0)");
		m_site.update("INSERT INTO PS_INAP_APP_TIER (INAP_ID, INAP_TID, INAP_INPX_ID, INAP_NAME, INAP_INEN_ID, INAP_INEN_TID, INAP_ORIGINAL_INAA_ID, "
				+ "INAP_INTE_CODE, INAP_ORDER, INAP_FRONTEND_IND, INAP_TAC_ORDER, INAP_SPR_ORDER, INAP_LOCATION_X, INAP_LOCATION_Y) "
				+ "VALUES (11, 11, 0, 'Servers', 1, 1, 0, 'OS', 1, 'T', 0, 0, 0, 0)");
		// the focal point reads the tree from its root folder at its start: here the working folder's products are the copy's
		Files.createSymbolicLink(new File("products").toPath(), new File(m_site.site, "products").getAbsoluteFile().toPath());
		ObjectTree.instance();
	}

	@After
	public void tearDown() throws Exception
	{
		Files.deleteIfExists(new File("products").toPath());
		m_site.close();
	}

	@Test
	public void aNewReportWhoseSubReportIsCartesianIsAnsweredWithAnErrorCode() throws Exception
	{
		Element request = new Element("request");
		request.setAttribute("name", "Execute").setAttribute("id", "8").setAttribute("env_id", "1").setAttribute("apptier", "11")
				.setAttribute("rep_id", "-1").setAttribute("language", "en");
		Element subreport = new Element("subreport").setAttribute("id", "1").setAttribute("name", "cross").setAttribute("sum_level", "D");
		Element select = new Element("select");
		for (String[] object : new String[][] { { "1004", "Instance name" }, { "1005", "Machine" } })
			select.addContent(new Element("row").addContent(new Element("NODE_ID").setText(object[0]))
					.addContent(new Element("NODE_NAME").setText(object[1])).addContent(new Element("TOOL_TIP").setText(object[1])));
		request.addContent(subreport.addContent(select).addContent(new Element("sort")).addContent(new Element("filter")));

		Element response = new UDRExecuteRequest().getResponse(request, "500");

		// the two app tiers' sub queries share no field, so they are joined on 1=1
		assertEquals("\"cross\"", response.getChildText("cartesian"));
		assertEquals("28035", response.getChild("error").getChildText("code"));
	}
}

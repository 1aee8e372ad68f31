package com.sydalia.infra.applications.requests.sla;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.cli.CliSiteFixture;

import java.io.File;

import org.apache.commons.io.FileUtils;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * save-sla on a copy of the site: the web SLA type of the Shop environment (db/tp_sample.sql), as
 * SlaTypes reads it from the site's SLA dialog files, stores a definition with its rules.
 */
public class RequestSaveSlaDefinitionSiteTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"), true);
		for (String command : CliSiteFixture.read(new File("db/tp_sample.sql")).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
			if (command.trim().length() > 0)
				m_site.update(command.replace("INSM_NAME = 'localhost'", "INSM_ID = 2000"));
		// SlaTypes reads the SLA dialog files under the working folder, the installation root on the
		// framework server (the fixture removes the products folder it adds there)
		FileUtils.copyDirectory(new File(m_site.site, "products/i3fp/dialogs"), new File("products/i3fp/dialogs"));
	}

	@After
	public void tearDown() throws Exception
	{
		m_site.close();
	}

	@Test
	public void aWebSlaOfTheShopIsStoredWithItsRules() throws Throwable
	{
		Element request = new Element("request");
		request.addContent(new Element("environment-name").setText("Shop"));
		request.addContent(new Element("login-user-id").setText("500"));
		request.addContent(new Element("SLA_NAME").setText("_tech_WW _t13100"));
		request.addContent(new Element("is-edit").setText("false"));
		request.addContent(new Element("DEFINITION_NAME").setText("Shop search"));
		request.addContent(new Element("RED").setText("3"));
		request.addContent(new Element("YELLOW").setText("1.5"));
		request.addContent(new Element("PROXY").setText("localhost"));
		request.addContent(new Element("RULE").setText("shop.search"));
		request.addContent(new Element("RULE").setText("shop.find"));

		new RequestSaveSlaDefinition().doWork(request, new Element("response"));

		assertEquals("WW S A 3000 1500 2", m_site.pmdb("SELECT INAD_INTE_CODE || ' ' || INAD_TYPE || ' ' || INAD_ENTITY_ID || ' ' || INAD_RED || ' ' || "
				+ "INAD_YELLOW || ' ' || (SELECT COUNT(*) FROM PS_INAR_SLA_RULES WHERE INAR_INAD_ID = INAD_ID) FROM PS_INAD_SLA_DEFS WHERE INAD_NAME = 'Shop search'"));
	}
}

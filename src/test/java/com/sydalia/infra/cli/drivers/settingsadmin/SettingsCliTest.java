package com.sydalia.infra.cli.drivers.settingsadmin;

import static org.junit.Assert.*;

import com.sydalia.infra.cli.CliSiteFixture;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * import-settings and export-settings through the command line, on a copy of the site.
 */
public class SettingsCliTest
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

	@Test
	public void exportedLocationsComeBackThroughImport() throws Exception
	{
		File input = new File(m_site.site, "locations.xml");
		CliSiteFixture.write(input, "<locations><location name=\"HQ\" proxy_alias=\"*\"><ip from=\"10.1.0.1\" to=\"10.1.0.255\"/></location></locations>");
		File export = new File(m_site.site, "export.xml");
		m_site.cli("-action", "import-settings", "-dialog", "locations", "-settingsfile", input.getAbsolutePath());
		m_site.cli("-action", "export-settings", "-dialog", "locations", "-settingsfile", export.getAbsolutePath());
		m_site.update("UPDATE PS_INLR_LOCATION_RULES SET INLR_DELETED = 'T'");
		m_site.update("UPDATE PS_INLD_LOCATION_DEFS SET INLD_DELETED = 'T'");

		m_site.cli("-action", "import-settings", "-dialog", "locations", "-settingsfile", export.getAbsolutePath());

		assertTrue(CliSiteFixture.read(export).contains("<ip from=\"10.1.0.1\" to=\"10.1.0.255\" />"));
		assertEquals("HQ 10.1.0.255", m_site.pmdb("SELECT INLD_NAME || ' ' || INLR_END_IP_STR FROM PS_INLD_LOCATION_DEFS JOIN PS_INLR_LOCATION_RULES "
				+ "ON INLR_INLD_ID = INLD_ID WHERE INLD_DELETED = 'F' AND INLR_DELETED = 'F'"));
	}
}

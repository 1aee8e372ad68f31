package com.sydalia.infra.cli.drivers.general;

import static org.junit.Assert.*;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * apply-license and ldap-sync through the command line, on a copy of the site, which holds no
 * licence and has its LDAP login off.
 */
public class LicenseAndLdapCliTest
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
	public void aLicenceTheSiteDoesNotHoldIsRefusedAndNothingIsStored() throws Exception
	{
		File licence = new File(m_site.site, "licence.xml");
		CliSiteFixture.write(licence, "<license><rowset><row><id>1</id><server>localhost</server><product>PW</product><installation>FP</installation>"
				+ "<feature-code>LPW</feature-code><from-date>2026-01-01 00:00:00</from-date><expiration-date>2027-01-01 00:00:00</expiration-date>"
				+ "<feature-license>none</feature-license><license>none</license></row></rowset></license>");
		try
		{
			m_site.cli("-action", "apply-license", "-license-file", licence.getAbsolutePath());
			fail();
		}
		catch (PssInternalException e)
		{
			assertEquals(11260, e.getErrorNumber());
		}
		assertEquals("0", m_site.pmdb("SELECT COUNT(*) FROM PS_INLC_LICENSE"));
	}

	@Test
	public void ldapSyncIsRefusedWhileTheLdapLoginIsOff() throws Exception
	{
		try
		{
			m_site.cli("-action", "ldap-sync");
			fail();
		}
		catch (PssInternalException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("LDAP configuration in registry is turned off"));
		}
	}
}

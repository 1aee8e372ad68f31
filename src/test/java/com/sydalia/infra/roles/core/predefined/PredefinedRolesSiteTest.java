package com.sydalia.infra.roles.core.predefined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.sydalia.infra.cli.CliSiteFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The predefined roles that the framework server adds at its first start, on a copy of the site.
 */
public class PredefinedRolesSiteTest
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

	private String countTune(PredefinedRole role) throws Exception
	{
		return m_site.pmdb("SELECT COUNT(*) FROM PS_INRO_ROLES JOIN PS_INRP_ROLES_PERMISSIONS ON INRP_INRO_ID = INRO_ID"
				+ " JOIN PS_INPE_PERMISSIONS ON INPE_ID = INRP_INPE_ID WHERE INRO_NAME = '" + role.getName() + "' AND INPE_NAME = 'TUNE'");
	}

	@Test
	public void theDb2ManagerMayTuneAsTheOracleManagerMay() throws Throwable
	{
		PredefinedRoles.invoke();

		String oracle = countTune(new PredefinedRoleOracleManager());
		assertNotEquals("0", oracle);
		assertEquals(oracle, countTune(new PredefinedRoleDb2Manager()));
	}
}

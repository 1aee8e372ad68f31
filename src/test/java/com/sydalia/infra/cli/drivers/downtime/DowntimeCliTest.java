package com.sydalia.infra.cli.drivers.downtime;

import static org.junit.Assert.*;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.infra.downtime.DTTime;
import com.sydalia.infra.downtime.rule.DTRule;
import com.sydalia.infra.downtime.rule.DTRuleFactory;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * downtime, downtime-update and action-item-list through the command line, on a copy of the site
 * with one environment holding one instance.
 */
public class DowntimeCliTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"));
		m_site.update("INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_ORIGINAL_ID, INEN_NAME, INEN_INPP_ID, INEN_INPX_ID) VALUES (1801, 1801, 'Shop', 0, 0)");
		m_site.update("INSERT INTO PS_INAP_APP_TIER (INAP_ID, INAP_TID, INAP_INPX_ID, INAP_NAME, INAP_INEN_ID, INAP_INEN_TID, INAP_INTE_CODE, INAP_ORDER, "
				+ "INAP_FRONTEND_IND, INAP_ORIGINAL_INAA_ID, INAP_TAC_ORDER, INAP_SPR_ORDER, INAP_LOCATION_X, INAP_LOCATION_Y) "
				+ "VALUES (1802, 1802, 0, 'Database', 1801, 1801, 'OR', 1, 'F', 0, 0, 0, 0, 0)");
		m_site.update("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_ENABLED, INCE_MONITORED, "
				+ "INCE_CRITICALITY, INCE_CREATE_TIME, INCE_UPDATE_TIME) VALUES (1803, 1803, 0, 'ORA1', 'OR', 2000, 'T', 'T', 0, CURRENT_TIMESTAMP(0), CURRENT_TIMESTAMP(0))");
		m_site.update("INSERT INTO PS_INII_INSTANCE_APPTIER (INII_INCE_ID, INII_INCE_TID, INII_INAP_ID, INII_INAP_TID, INII_INPX_ID) VALUES (1803, 1803, 1802, 1802, 0)");
	}

	@After
	public void tearDown() throws Exception
	{
		m_site.close();
	}

	@Test
	public void anEnvironmentsDowntimeIsShiftedAndAReversedOneRefused() throws Exception
	{
		m_site.cli("-action", "downtime", "-environment-name", "Shop", "-start-date", "2027-01-10", "-start-time", "22:00:00", "-end-date", "2027-01-11",
				"-end-time", "02:00:00");
		m_site.cli("-action", "downtime-update", "-offset", "2");

		assertEquals("1803", m_site.pmdb("SELECT INDR_INCE_ID FROM PS_INDR_DOWNTIME_RULES"));
		assertEquals("2027-01-11 04:00:00", m_site.pmdb("SELECT TO_CHAR(INDR_END_TIME, 'YYYY-MM-DD HH24:MI:SS') FROM PS_INDR_DOWNTIME_RULES"));
		assertEquals("2027-01-11 04:00:00", m_site.pmdb("SELECT TO_CHAR(INDC_END_TIME, 'YYYY-MM-DD HH24:MI:SS') FROM PS_INDC_DOWNTIME_CALENDAR"));
		assertTrue(m_site.cli("-action", "action-item-list").contains("No action items exist"));
		try
		{
			m_site.cli("-action", "downtime", "-server", "localhost", "-start-date", "2027-02-01", "-start-time", "05:00:00", "-end-date", "2027-02-01",
					"-end-time", "04:00:00");
			fail();
		}
		catch (PssInternalException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("End date and time must be later then Start date and time."));
		}
	}

	@Test
	public void aFortnightlySaturdayRuleSkipsEveryOtherWeek() throws Exception
	{
		// a command first, so its main server check runs before the rule reaches the database
		m_site.cli("-action", "downtime-update", "-offset", "0");
		Element rule = new Element("rule");
		String[][] fields = { { "reoccuring-type", "W" }, { "instance-id", "1803" }, { "start-time", "2027-01-02 00:00:00" },
				{ "end-time", "2027-01-31 00:00:00" }, { "reoccuring-start-hour", "22:00" }, { "reoccuring-end-hour", "23:00" },
				{ "weekly-skip-weeks", "2" }, { "weekly-days-mask", "------X" } };
		for (String[] field : fields)
			rule.addContent(new Element(field[0]).setText(field[1]));
		DTRule dtRule = new DTRuleFactory(false).getRule(rule);
		dtRule.addToDB(500);
		dtRule.buildAllCalendar(new DTTime("2027-02-01 00:00:00"));

		// Saturdays 2, 16 and 30 January 2027
		assertEquals("3", m_site.pmdb("SELECT COUNT(*) FROM PS_INDC_DOWNTIME_CALENDAR"));
	}
}

package com.sydalia.fs.view.server.UDR;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.cli.CliSiteFixture;

import java.io.File;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ExecuteWithCartesian on a copy of the site, as a user whose only role may view the monitors.
 */
public class UDRExecuteWithCartesianRequestTest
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
	public void aUserWithoutExecutePermissionCannotRunTheReport() throws Exception
	{
		File roles = new File(m_site.site, "roles.xml");
		CliSiteFixture.write(roles, "<parameters><parameter name=\"action\" value=\"add\"/><parameter name=\"role-name\" value=\"ops\"/>"
				+ "<parameter name=\"role-scope\" value=\"TECHNOLOGY\"/><parameter name=\"permissions\"><parameter permission-type=\"monitor\" "
				+ "permission-operation=\"view\"/></parameter><parameter name=\"resources\" value=\"all=true\"/></parameters>");
		File users = new File(m_site.site, "users.xml");
		CliSiteFixture.write(users, "<parameters><parameter name=\"action\" value=\"add\"/><parameter name=\"user-name\" value=\"alice\"/>"
				+ "<parameter name=\"user-clear-password\" value=\"alice1\"/><parameter name=\"user-roles\" value=\"ops\"/></parameters>");
		m_site.cli("-action", "manage-roles", "-roles-parametersfile", roles.getAbsolutePath());
		m_site.cli("-action", "manage-users", "-users-parametersfile", users.getAbsolutePath());
		m_site.update("INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_ORIGINAL_ID, INEN_NAME, INEN_INPX_ID) VALUES (1, 1, 'Sales', 0)");
		m_site.update("INSERT INTO PS_INAP_APP_TIER (INAP_ID, INAP_TID, INAP_INPX_ID, INAP_NAME, INAP_INEN_ID, INAP_INEN_TID, INAP_ORIGINAL_INAA_ID, "
				+ "INAP_INTE_CODE, INAP_ORDER, INAP_FRONTEND_IND, INAP_TAC_ORDER, INAP_SPR_ORDER, INAP_LOCATION_X, INAP_LOCATION_Y) "
				+ "VALUES (11, 11, 0, 'Servers', 1, 1, 0, 'OS', 1, 'T', 0, 0, 0, 0)");

		Element request = new Element("request");
		request.setAttribute("name", "ExecuteWithCartesian").setAttribute("id", "7").setAttribute("env_id", "1").setAttribute("apptier", "11")
				.setAttribute("rep_id", "102").setAttribute("language", "en");
		Element response = new UDRExecuteWithCartesianRequest().getResponse(request,
				m_site.pmdb("SELECT INUS_ID FROM PS_INUS_USERS WHERE INUS_NAME = 'alice'"));

		assertEquals("28059", response.getChild("error").getChildText("code"));
	}
}

package com.sydalia.infra.applications.requests.sla;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * delete-sla on a copy of the site, as a user whose only role may view the monitors.
 */
public class RequestDeleteSlaDefinitionTest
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
	public void aUserWithoutUpdatePermissionCannotDeleteADefinition() throws Throwable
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
		m_site.update("INSERT INTO PS_INAD_SLA_DEFS (INAD_ID, INAD_NAME, INAD_INPX_ID, INAD_ENTITY_ID, INAD_TYPE, INAD_INTE_CODE, INAD_RED, "
				+ "INAD_YELLOW) VALUES (1, 'Checkout', 0, '/shop/checkout', 'URL', 'JE', 8000, 4000)");

		Element request = new Element("request");
		request.addContent(new Element("ID").setText("1"));
		request.addContent(new Element("login-user-id").setText(m_site.pmdb("SELECT INUS_ID FROM PS_INUS_USERS WHERE INUS_NAME = 'alice'")));
		int error = 0;
		try
		{
			new RequestDeleteSlaDefinition().doWork(request, new Element("response"));
		}
		catch (PssInternalException e)
		{
			error = e.getErrorNumber();
		}

		assertEquals(17859, error);
		assertEquals("F", m_site.pmdb("SELECT INAD_DELETED FROM PS_INAD_SLA_DEFS WHERE INAD_ID = 1"));
	}
}

package com.sydalia.infra.roles.requests.users;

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
 * get-user-roles on a copy of the site, as a user whose only role may view the monitors.
 */
public class RequestGetUserRolesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;
	private String m_alice;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"));
		File roles = new File(m_site.site, "roles.xml");
		CliSiteFixture.write(roles, "<parameters><parameter name=\"action\" value=\"add\"/><parameter name=\"role-name\" value=\"ops\"/>"
				+ "<parameter name=\"role-scope\" value=\"TECHNOLOGY\"/><parameter name=\"permissions\"><parameter permission-type=\"monitor\" "
				+ "permission-operation=\"view\"/></parameter><parameter name=\"resources\" value=\"all=true\"/></parameters>");
		File users = new File(m_site.site, "users.xml");
		CliSiteFixture.write(users, "<parameters><parameter name=\"action\" value=\"add\"/><parameter name=\"user-name\" value=\"alice\"/>"
				+ "<parameter name=\"user-clear-password\" value=\"alice1\"/><parameter name=\"user-roles\" value=\"ops\"/></parameters>");
		m_site.cli("-action", "manage-roles", "-roles-parametersfile", roles.getAbsolutePath());
		m_site.cli("-action", "manage-users", "-users-parametersfile", users.getAbsolutePath());
		m_alice = m_site.pmdb("SELECT INUS_ID FROM PS_INUS_USERS WHERE INUS_NAME = 'alice'");
	}

	@After
	public void tearDown() throws Exception
	{
		m_site.close();
	}

	@Test
	public void aUserWithoutAdministrationViewCannotListTheAdministratorsRoles() throws Throwable
	{
		Element request = new Element("request");
		request.addContent(new Element("user-id").setText("500"));
		request.addContent(new Element("login-user-id").setText(m_alice));
		Element response = new Element("response");
		int error = 0;
		try
		{
			new RequestGetUserRoles().doWork(request, response);
		}
		catch (PssInternalException e)
		{
			error = e.getErrorNumber();
		}

		assertEquals(17859, error);
		assertEquals(0, response.getContentSize());
	}

	@Test
	public void aUserWithoutAdministrationViewCannotListTheRolesOutsideTheAdministrators() throws Throwable
	{
		Element request = new Element("request");
		request.addContent(new Element("user-id").setText("500"));
		request.addContent(new Element("login-user-id").setText(m_alice));
		Element response = new Element("response");
		int error = 0;
		try
		{
			new RequestGetNonUserRoles().doWork(request, response);
		}
		catch (PssInternalException e)
		{
			error = e.getErrorNumber();
		}

		assertEquals(17859, error);
		assertEquals(0, response.getContentSize());
	}
}

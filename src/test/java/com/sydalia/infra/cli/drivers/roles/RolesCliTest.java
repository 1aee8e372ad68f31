package com.sydalia.infra.cli.drivers.roles;

import static org.junit.Assert.*;

import com.sydalia.infra.cli.CliSiteFixture;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * manage-roles, manage-users and roles-export through the command line, on a copy of the site.
 */
public class RolesCliTest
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

	private String file(String name, String text) throws Exception
	{
		File file = new File(m_site.site, name);
		CliSiteFixture.write(file, text);
		return file.getAbsolutePath();
	}

	@Test
	public void exportedRolesAndUsersComeBackThroughManageRolesAndUsers() throws Exception
	{
		m_site.cli("-action", "manage-roles", "-roles-parametersfile", file("roles.xml", "<parameters><parameter name=\"action\" value=\"add\"/>"
				+ "<parameter name=\"role-name\" value=\"ops\"/><parameter name=\"role-scope\" value=\"TECHNOLOGY\"/><parameter name=\"permissions\">"
				+ "<parameter permission-type=\"monitor\" permission-operation=\"view\"/></parameter><parameter name=\"resources\" value=\"all=true\"/></parameters>"));
		m_site.cli("-action", "manage-users", "-users-parametersfile", file("users.xml", "<parameters><parameter name=\"action\" value=\"add\"/>"
				+ "<parameter name=\"user-name\" value=\"alice\"/><parameter name=\"user-clear-password\" value=\"alice1\"/>"
				+ "<parameter name=\"user-roles\" value=\"ops\"/></parameters>"));
		String export = new File(m_site.site, "all.xml").getAbsolutePath();
		m_site.cli("-action", "roles-export", "-mode", "all", "-output-file", export);
		m_site.cli("-action", "manage-users", "-users-parametersfile", file("delete-user.xml", "<parameters><parameter name=\"action\" value=\"delete\"/>"
				+ "<parameter name=\"user-name\" value=\"alice\"/></parameters>"));
		m_site.cli("-action", "manage-roles", "-roles-parametersfile", file("delete-role.xml", "<parameters><parameter name=\"action\" value=\"delete\"/>"
				+ "<parameter name=\"role-name\" value=\"ops\"/></parameters>"));
		assertNull(m_site.pmdb("SELECT INRO_NAME FROM PS_INRO_ROLES WHERE INRO_NAME = 'ops' AND INRO_DELETED = 'F'"));

		try
		{
			m_site.cli("-action", "manage-roles", "-roles-parametersfile", export);
		}
		catch (Exception e)
		{
			// the predefined roles are there already; each is refused on its own
		}
		try
		{
			m_site.cli("-action", "manage-users", "-users-parametersfile", export);
		}
		catch (Exception e)
		{
			// so is the administrator
		}

		assertEquals("ops", m_site.pmdb("SELECT INRO_NAME FROM PS_INRO_ROLES JOIN PS_INUR_USERS_ROLES ON INUR_INRO_ID = INRO_ID "
				+ "JOIN PS_INUS_USERS ON INUS_ID = INUR_INUS_ID WHERE INUS_NAME = 'alice' AND INUS_DELETED = 'F' AND INUR_DELETED = 'F' AND INRO_DELETED = 'F'"));
	}
}

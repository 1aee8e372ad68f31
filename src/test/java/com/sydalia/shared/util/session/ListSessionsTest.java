package com.sydalia.shared.util.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * in-list-sessions on a copy of the site, as the administrator and as a user whose only role may
 * view the monitors.
 */
public class ListSessionsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;
	private String m_alice;
	private Session m_session;

	/** The message as the communication server hands it to the service. */
	private static class Message implements ServerClassDataInterface
	{
		private final Document m_in;
		private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();

		Message(String loginUserId)
		{
			m_in = new Document(new Element("request").addContent(new Element("login-user-id").setText(loginUserId)));
		}
		public String getServiceId() { return ListSessions.SERVICE_ID; }
		public Document getXml() { return m_in; }
		public InputStream getInputStream() { return new ByteArrayInputStream(new byte[0]); }
		public void putXml(Document doc) { }
		public OutputStream getOutputStream() { return m_out; }
		public String getVersion() { return "1"; }
	}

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
		m_session = new Session(60000);
	}

	@After
	public void tearDown() throws Exception
	{
		SessionManager.destroy(m_session);
		m_site.close();
	}

	@Test
	public void onlyAUserWithAdministrationViewListsTheSessions() throws Exception
	{
		Message admin = new Message("500");
		new ListSessions().serverClassFunction(admin);
		assertTrue(admin.m_out.toString("UTF-8"), admin.m_out.toString("UTF-8").contains("ID:" + m_session.getId()));

		Message alice = new Message(m_alice);
		int error = 0;
		try
		{
			new ListSessions().serverClassFunction(alice);
		}
		catch (PssInternalException e)
		{
			error = e.getErrorNumber();
		}
		assertEquals(17859, error);
		assertFalse(alice.m_out.toString("UTF-8"), alice.m_out.toString("UTF-8").contains(m_session.getId()));
	}
}

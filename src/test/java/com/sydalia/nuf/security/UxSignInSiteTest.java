package com.sydalia.nuf.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.infra.encryption.methods.EncryptionMethodI3Internal;
import com.sydalia.nuf.services.ServiceInvocationException;
import com.sydalia.nuf.services.communication.RemoteRequest;
import com.sydalia.nuf.services.session.SessionHandler;
import com.sydalia.ux.sapui.services.SapUiService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import nuf.sapui.processchains.model.sapui_processchains_instance_details;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationServiceException;
import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The /ux sign-in and the SAP BW service on a fresh site, inside the framework server's JVM (the
 * site copied, its databases in process): the sign-in page's post as the authentication provider
 * takes it (the password encrypted as the login client encrypts it), the framework's login and
 * login map, then the SAP BW service's session and instances.
 * The first test runs first: the second signs in, after which the login map stays loaded.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UxSignInSiteTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static CliSiteFixture m_site;

	@BeforeClass
	public static void site() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"));
		new File(m_site.site, "infra/listener/alias").mkdirs(); // as bash site.sh setup lays it out
		// the login reads the build's version and the updates under distribution/ of the working folder
		FileUtils.copyDirectory(new File("site/distribution"), new File("distribution"));
		// the sign-in module's configuration in the copy (the framework's Login names it relative to the root)
		System.setProperty("java.security.auth.login.config", new File(m_site.site, "products/i3fp/login/jaas.config").getPath());
	}

	@AfterClass
	public static void close() throws Exception
	{
		FileUtils.deleteDirectory(new File("distribution"));
		System.clearProperty("java.security.auth.login.config");
		m_site.close();
	}

	private static Authentication signIn(String user, String password) throws Exception
	{
		return new DaoI3AuthenticationProvider().authenticate(
				new UsernamePasswordAuthenticationToken(user, new EncryptionMethodI3Internal().encrypt(password)));
	}

	private static void refused(String user, String password) throws Exception
	{
		try
		{
			signIn(user, password);
			fail(user + " signed in with " + password);
		}
		catch (AuthenticationServiceException e)
		{
			// refused
		}
	}

	@Test
	public void theAdministratorSignsInAfterAFailedLoginMapAndAWrongPasswordIsRefused() throws Exception
	{
		// the login map fails while a table it reads is away, and is built again at the next sign-in
		m_site.update("DROP VIEW MN_INIC_INST_CONNECTION");
		m_site.update("ALTER TABLE PS_INIC_INST_CONNECTION RENAME TO PS_INIC_AWAY");
		refused("admin", "admin");
		m_site.update("ALTER TABLE PS_INIC_AWAY RENAME TO PS_INIC_INST_CONNECTION");
		assertEquals("500", ((User) signIn("admin", "admin").getPrincipal()).getUserId());
		refused("admin", "wrong");
	}

	@Test
	public void theSignInReadsTheClientAuthenticationSettingWithoutAStackTrace() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true, "UTF-8"));
		try
		{
			signIn("admin", "admin");
		}
		finally
		{
			System.setErr(err);
		}
		assertFalse(printed.toString("UTF-8"), printed.toString("UTF-8").contains("use-client-authentication"));
	}

	@Test
	public void theSapBwServiceStartsItsSessionAndAnswersTheSignedInUser() throws Exception
	{
		SecurityContextHolder.getContext().setAuthentication(signIn("admin", "admin"));
		try
		{
			// the session the service's requests run in, as SapBiInstancesFetcher starts it
			SessionHandler session = new SessionHandler("500", "in-start-point");
			session.startSession();
			assertNotNull(session.getSessionId());
			session.endSession();
			new SapUiService().sendSapBiInstanceRequest(new RemoteRequest());
			fail("a site without SAP instances listed one");
		}
		catch (ServiceInvocationException e)
		{
			// the framework listed the user's SAP instances: none on this site
			assertEquals(e.getMessage(), "No SAP BW instances were found.", e.getMessage().split("\n")[0]);
		}
		finally
		{
			SecurityContextHolder.clearContext();
		}
	}

	@Test
	public void theSapBwServiceWithTheSamplesInstanceListsIt() throws Exception
	{
		for (String command : CliSiteFixture.read(new File("db/sp_sample.sql")).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
			if (command.trim().length() > 0 && !command.contains("INTO PW_")) // its warehouse id aside (the warehouse's database)
				m_site.update(command);
		SecurityContextHolder.getContext().setAuthentication(signIn("admin", "admin"));
		try
		{
			// the framework lists it (technology SP), its logon comes from the main's copy of the node's registry
			sapui_processchains_instance_details instance = new SapUiService().sendSapBiInstanceRequest(new RemoteRequest()).getInstance_details().get(0);
			assertEquals("BW1 saphost.invalid 621 BW1", instance.getName() + " " + instance.getServer() + " " + instance.getId() + " " + instance.getSapSid());
		}
		finally
		{
			SecurityContextHolder.clearContext();
		}
	}
}

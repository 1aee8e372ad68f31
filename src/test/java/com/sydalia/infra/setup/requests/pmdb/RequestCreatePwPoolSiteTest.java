package com.sydalia.infra.setup.requests.pmdb;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.shared.util.encryption.I3Encrypt;

import java.io.File;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Request create-pw-pool of in-setup-simple on the framework server, on a copy of the site whose
 * registry is read and written in process.
 */
public class RequestCreatePwPoolSiteTest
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
	public void aPoolOfAnotherDatabaseIsAPoolOfItsOwn() throws Throwable
	{
		Element request = new Element("request");
		String[][] values = { { "dbms-type", "hsql" }, { "version", "2.7" }, { "user", "SA" },
				{ "encrypted-password", new I3Encrypt().encrypt("") }, { "dbms-server", "localhost" }, { "dbms-port", "19012" },
				{ "database", "labpw" }, { "instance", "labpw" }, { "service-name", "" }, { "manual-mode", "true" },
				{ "is-os-authentication", "false" } };
		for (String[] value : values)
			request.addContent(new Element(value[0]).setText(value[1]));

		new RequestCreatePwPool().doWork(request, new Element("response"));

		// not an alias of the site's first pool, which matches any pool when no parameters are compared
		Element pw = new SAXBuilder().build(new File(m_site.site, "products/i3fp/registry/connection-pools/jdbc/pools.xml"))
				.getRootElement().getChild("pw");
		assertEquals("jdbc:hsqldb:nulllabpw;shutdown=true", pw.getChildText("url"));
	}
}

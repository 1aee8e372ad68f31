package com.sydalia.infra.applications.requests.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sydalia.infra.cli.CliSiteFixture;

import java.io.File;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * move-instance on a copy of the site with the Shop environment of db/tp_sample.sql.
 */
public class RequestMoveInstanceTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"), true);
		for (String command : CliSiteFixture.read(new File("db/tp_sample.sql")).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
			if (command.trim().length() > 0)
				m_site.update(command.replace("INSM_NAME = 'localhost'", "INSM_ID = 2000"));
	}

	@After
	public void tearDown() throws Exception
	{
		m_site.close();
	}

	@Test
	public void aMoveToATierThatIsNotThereKeepsTheInstanceInItsTier() throws Throwable
	{
		Element request = new Element("request");
		request.addContent(new Element("entity-id").setText("203"));
		request.addContent(new Element("is-cluster").setText("false"));
		request.addContent(new Element("old-apptier-id").setText("22"));
		request.addContent(new Element("new-apptier-id").setText("99"));
		try
		{
			new RequestMoveInstance().doWork(request, new Element("response"));
			fail("moved to a tier that is not there");
		}
		catch (Exception e)
		{
			// the target tier is not found
		}

		assertEquals("1", m_site.pmdb("SELECT COUNT(*) FROM PS_INII_INSTANCE_APPTIER WHERE INII_INCE_ID = 203 AND INII_INAP_ID = 22 AND INII_DELETED = 'F'"));
	}
}

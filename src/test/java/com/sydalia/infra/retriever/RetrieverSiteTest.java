package com.sydalia.infra.retriever;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.infra.retriever.requests.RequestRetrieve;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The retriever's lists (in-infra-retriever-streaming, retrieve) on a copy of the site
 * (in_retriever.xml): the applications, and the instances of a technology in one application.
 */
public class RetrieverSiteTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"));
		m_site.update("INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_ORIGINAL_ID, INEN_NAME, INEN_INPX_ID) VALUES (1, 1, 'Shop', 0), (2, 2, 'Sales', 0)");
		m_site.update("INSERT INTO PS_INAP_APP_TIER (INAP_ID, INAP_TID, INAP_INPX_ID, INAP_NAME, INAP_INEN_ID, INAP_INEN_TID, INAP_INTE_CODE) "
				+ "VALUES (11, 11, 0, 'Web', 1, 1, 'JE'), (21, 21, 0, 'Web', 2, 2, 'JE')");
		m_site.update("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID) "
				+ "VALUES (201, 201, 0, 'shop-jvm', 'JE', 2000), (202, 202, 0, 'sales-jvm', 'JE', 2000)");
		m_site.update("INSERT INTO PS_INII_INSTANCE_APPTIER (INII_INCE_ID, INII_INCE_TID, INII_INAP_ID, INII_INAP_TID, INII_INPX_ID) "
				+ "VALUES (201, 201, 11, 11, 0), (202, 202, 21, 21, 0)");
	}

	@After
	public void tearDown() throws Exception
	{
		m_site.close();
	}

	private static Element retrieve(String request) throws Throwable
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new RequestRetrieve().writeStreamingResult(new SAXBuilder().build(new StringReader(request)).getRootElement(), new PrintStream(out, true, "UTF-8"));
		return new SAXBuilder().build(new StringReader(out.toString("UTF-8"))).getRootElement();
	}

	@Test
	public void listsTheApplicationsAndTheInstancesOfOne() throws Throwable
	{
		Element applications = retrieve("<request><query>applications</query></request>");
		assertEquals(2, applications.getChildren("row").size());
		assertEquals("Sales", applications.getChild("row").getChildText("APPLICATION_NAME"));

		Element instances = retrieve("<request><query>instances-in-application</query><technology>JE</technology><main-application-id>1</main-application-id></request>");
		assertEquals(1, instances.getChildren("row").size());
		assertEquals("shop-jvm", instances.getChild("row").getChildText("INSTANCE_NAME"));
		assertEquals("localhost", instances.getChild("row").getChildText("SERVER_NAME"));
	}
}

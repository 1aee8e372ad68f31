package com.sydalia.infra.dialogs.identifiers;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.ServerClassDataInterface;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The identifiers dialog (in-identifiers) on a copy of the site: the Oracle instances that match the
 * filter are listed, through products/i3fp/dialogs/etc/db/or_db_access.xml and ps_pwid_identifiers.xml.
 */
public class IdentifiersDialogSiteTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;
	private PreciseServer m_framework;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"), true);
		// the dialog reads its configuration under the working folder, the installation root on the
		// framework server (the fixture removes the products folder it adds there)
		FileUtils.copyDirectory(new File(m_site.site, "products/i3fp/dialogs"), new File("products/i3fp/dialogs"));
		// the dialog sends its query to the framework's pw-data-retrieve through this node's listener
		m_framework = new PreciseServer("IN");
		m_framework.startListeners();
	}

	@After
	public void tearDown() throws Exception
	{
		m_framework.stopListeners();
		m_site.close();
	}

	/** The message as the communication server hands it to a service. */
	private static class Message implements ServerClassDataInterface
	{
		private final Document m_in;
		private Document m_out;

		Message(String request) throws Exception
		{
			m_in = new SAXBuilder().build(new StringReader(request));
		}
		public String getServiceId() { return DialogsIdMain.SERVICE_ID; }
		public Document getXml() { return m_in; }
		public InputStream getInputStream() { return new ByteArrayInputStream(new byte[0]); }
		public void putXml(Document doc) { m_out = doc; }
		public OutputStream getOutputStream() { return new ByteArrayOutputStream(); }
		public String getVersion() { return "1"; }
	}

	@Test
	public void theOracleInstancesMatchingTheFilterAreListed() throws Exception
	{
		m_site.update("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_DELETED) VALUES "
				+ "(9801, 0, 'PAYROLL', 'OR', 2000, 'F'), (9802, 0, 'PAYMENTS', 'OR', 2000, 'T'), (9803, 0, 'PAYJVM', 'JE', 2000, 'F'), (9804, 0, 'STOCK', 'OR', 2000, 'F')");
		Message message = new Message("<dialogs-request><query><meta-data><source>OR</source><entity>I</entity><filter>PAY</filter>"
				+ "<proxy_alias>localhost</proxy_alias></meta-data></query></dialogs-request>");
		new DialogsIdMain().serverClassFunction(message);

		Element rowset = message.m_out.getRootElement().getChild("rowsets").getChild("rowset");
		List<String> identifiers = new ArrayList<String>();
		for (Object row : rowset.getChildren("row"))
			identifiers.add(((Element) row).getChildText("IDENTIFIER"));
		assertEquals("[PAYROLL]", identifiers.toString());
	}
}

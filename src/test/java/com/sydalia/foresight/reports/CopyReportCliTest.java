package com.sydalia.foresight.reports;

import static org.junit.Assert.*;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.shared.util.communication.PreciseServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * fs-copy-foresight-custom-report through the command line on a copy of the site whose framework
 * and warehouse share one in-process database with the sample rows of db/pw_sample.sql.
 */
public class CopyReportCliTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;
	private PreciseServer m_listener;
	private PreciseServer m_foresight;
	private static final String[] WORKING_FOLDERS = { "products", "distribution" };

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"), true);
		for (String command : CliSiteFixture.read(new File("db/pw_sample.sql")).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
			// this node's server the fixture has put in already
			if (command.trim().length() > 0 && !command.trim().startsWith("INSERT INTO MN_INSM"))
				m_site.update(command);
		m_listener = new PreciseServer("IN");
		m_listener.startListeners();
		m_foresight = new PreciseServer("FS");
		m_foresight.startListeners();
		// the environments' contents, as the Foresight focal point takes them at its start
		com.sydalia.fs.util.TablesDataRefresh.getInstance().refreshAll(true);
		// the site's programs run in its root folder, where the export and the import write: here the
		// working folder's products and distribution are the copy's
		for (String folder : WORKING_FOLDERS)
			java.nio.file.Files.createSymbolicLink(new File(folder).toPath(), new File(m_site.site, folder).getAbsoluteFile().toPath());
		// the files of the report's last run: its spreadsheet and its stored definition
		CliSiteFixture.write(new File(m_site.site, "distribution/foresight/xls/11_100.xls"), "CPU");
		CliSiteFixture.write(new File(m_site.site, "products/foresight/etc/reports/udr/storage/11_100.xml"), "<report><subreport/></report>");
	}

	@After
	public void tearDown() throws Exception
	{
		for (String folder : WORKING_FOLDERS)
			java.nio.file.Files.deleteIfExists(new File(folder).toPath());
		if (m_foresight != null)
			m_foresight.stopListeners();
		if (m_listener != null)
			m_listener.stopListeners();
		m_site.close();
	}

	@Test
	public void copiesTheReportToANewReportOnTheAppTier() throws Exception
	{
		// first refused: to a whole environment whose id happens to be that of the app tier "Servers"
		m_site.update("INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_ORIGINAL_ID, INEN_NAME, INEN_INPX_ID) VALUES (11, 11, 'Ops', 0)");
		try
		{
			m_site.cli("-action", "fs-copy-foresight-custom-report", "-parameter", "source-environment=Sales", "-parameter",
					"source-apptier=Servers", "-parameter", "source-report=Server CPU", "-parameter", "destination-environment=Ops", "-parameter",
					"destination-apptier=Cross-AppTiers");
			fail("copied from an app tier to a whole environment");
		}
		catch (com.sydalia.shared.util.exception.PssInternalException e)
		{
			assertEquals(11401, e.getErrorNumber());
		}
		assertEquals("0", m_site.pw("SELECT COUNT(*) FROM PS_FSRP_REPORTS WHERE FSRP_NAME = 'Server_CPU'"));

		assertTrue(m_site.cli("-action", "fs-copy-foresight-custom-report", "-parameter", "source-environment=Sales", "-parameter",
				"source-apptier=Servers", "-parameter", "source-report=Server CPU", "-parameter", "destination-environment=Sales", "-parameter",
				"destination-apptier=Servers").contains("CLI done."));

		String id = m_site.pw("SELECT FSRP_ID FROM PS_FSRP_REPORTS WHERE FSRP_NAME = 'Server_CPU' AND FSRP_GENERATOR_NAME = 'jasper'");
		assertEquals("11", m_site.pw("SELECT FSRS_CTX_ID FROM PS_FSRS_REPORT_SCHEDULING WHERE FSRS_FSRP_ID = " + id));
		assertEquals("Server CPU", m_site.pw("SELECT FSPV_VALUE FROM PS_FSPV_PARAMETER_VALUES WHERE FSPV_FSRA_ID = 8 AND FSPV_FSRP_ID = " + id));
		assertEquals("1", m_site.pw("SELECT COUNT(*) FROM PS_FSRC_REPORT_CATEGORIES WHERE FSRC_FSCA_ID = 1 AND FSRC_FSRP_ID = " + id));
		assertEquals("OS", m_site.pw("SELECT FSRT_INTE_CODE FROM PS_FSRT_REPORT_APP_TIERS WHERE FSRT_FSRP_ID = " + id));
		assertEquals("CPU", CliSiteFixture.read(new File(m_site.site, "distribution/foresight/xls/11_" + id + ".xls")));
		assertTrue(new File(m_site.site, "products/foresight/etc/reports/udr/storage/11_" + id + ".xml").exists());
	}
}

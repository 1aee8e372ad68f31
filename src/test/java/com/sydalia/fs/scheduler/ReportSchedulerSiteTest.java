package com.sydalia.fs.scheduler;

import static org.junit.Assert.*;

import com.sydalia.fs.util.TablesDataRefresh;
import com.sydalia.pw.summary.SummaryHandler;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.pres.Configuration;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The report scheduler started as the Foresight focal point starts it, running the scheduled reports of
 * db/pw_sample.sql on the warehouse's summed sample rows, on a copy of the site whose warehouse is an
 * in-process database with the tables of db/pmdb.sql and db/pw.sql.
 */
public class ReportSchedulerSiteTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String m_rootFolder;
	private boolean m_inI3FP;
	private Connection m_pw;
	private File m_site;
	private static final String[] WORKING_FOLDERS = { "products", "distribution" };

	@Before
	public void copySite() throws Exception
	{
		m_site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), m_site);
		new File(m_site, "logs").mkdirs();
		File pools = new File(m_site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		Files.write(pools.toPath(), new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:fs-report").getBytes(StandardCharsets.UTF_8));
		// the site of the framework server after its first start, which writes this file
		Files.write(new File(m_site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		m_pw = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:fs-report;user=SA", new Properties());
		for (String script : new String[] { "db/pmdb.sql", "db/pw.sql", "db/pw_sample.sql" })
			try (Statement statement = m_pw.createStatement())
			{
				if (script.equals("db/pw_sample.sql")) // this node's server, as the framework server's first start writes it
					statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME) VALUES (2000, 0, 'localhost')");
				for (String command : new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8)
						.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			}
		// a second server, srv2, with srv1's rows (its days are srv1's), and both servers' baselines: 17200 each weekday
		try (Statement statement = m_pw.createStatement())
		{
			statement.execute("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_ENABLED,"
					+ " INCE_MONITORED, INCE_CRITICALITY) SELECT 102, 102, 0, 'srv2', 'OS', INCE_INSM_ID, 'T', 'T', 20 FROM PS_INCE_INSTANCE WHERE INCE_ID = 101");
			statement.execute("INSERT INTO PS_INII_INSTANCE_APPTIER (INII_INCE_ID, INII_INAP_ID) VALUES (102, 11)");
			statement.execute("INSERT INTO PW_PWII_INSTANCE_ID (PWII_ID, PWII_INSTANCE_ID, PWII_TECHNOLOGY, PWII_SERVER, PWII_INSTANCE_NAME)"
					+ " VALUES (102, 102, 'OS', 'localhost', 'srv2')");
			for (String table : new String[] { "T", "D" })
				statement.execute("INSERT INTO PW_OSSS_SRV_STATISTICS_" + table + " SELECT OSSS_PWHG_ID, 102, OSSS_TIMESTAMP, OSSS_RECIEVED_TIMESTAMP,"
						+ " OSSS_CPU_TIME_SUM, OSSS_WAITS_SUM, OSSS_QUEUE_MAX, OSSS_MINUTES_COUNT_SUM FROM PW_OSSS_SRV_STATISTICS_" + table
						+ " WHERE OSSS_PWII_INSTANCE_ID = 101");
			statement.execute("INSERT INTO PS_PWTR_TABLE_RANGE (PWTR_PWII_ID, PWTR_TABLE_NAME, PWTR_START_TIMESTAMP, PWTR_END_TIMESTAMP, PWTR_SUMMARY_LEVEL)"
					+ " SELECT 102, PWTR_TABLE_NAME, PWTR_START_TIMESTAMP, PWTR_END_TIMESTAMP, PWTR_SUMMARY_LEVEL FROM PS_PWTR_TABLE_RANGE WHERE PWTR_PWII_ID = 101");
			statement.execute("INSERT INTO PS_PWSC_SUMMARY_CONTROLLER (PWSC_PWII_INSTANCE_ID, PWSC_TABLE_NAME, PWSC_DATA_START_TIMESTAMP, PWSC_PROCESS_START_TIMESTAMP)"
					+ " SELECT 102, PWSC_TABLE_NAME, PWSC_DATA_START_TIMESTAMP, PWSC_PROCESS_START_TIMESTAMP FROM PS_PWSC_SUMMARY_CONTROLLER WHERE PWSC_PWII_INSTANCE_ID = 101");
			statement.execute("INSERT INTO PW_OSSS_SRV_STATISTICS_B (OSSS_PWHG_ID, OSSS_PWII_INSTANCE_ID, OSSS_CPU_TIME_SUM, OSSS_PWBL_BASELINE_ID, OSSS_DAY,"
					+ " OSSS_DAY_TYPE) SELECT 0, PWII_ID, 17200, 1, PWDS_ID, 'W' FROM PW_PWII_INSTANCE_ID, PS_PWDS_DUMMY_SEQUENCE WHERE PWDS_ID BETWEEN 1 AND 7");
		}
		m_rootFolder = CommunicationRootFolder.getRootFolder();
		m_inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(m_site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
		System.setProperty("logging.uselocal", "true");
		ConnectionManager.getInstance().forceRelease();
		DdmlFilesReader.refresh();
		Configuration.setPresProperties(new File(m_site, "products/dbms/files/pres.properties").getPath());
		TablesDataRefresh.getInstance().refreshAll(true);
		// the report scheduler runs in the site's root folder, where it reads its templates and writes
		// its reports: here the working folder's products and distribution are the copy's
		for (String folder : WORKING_FOLDERS)
			Files.createSymbolicLink(new File(folder).toPath(), new File(m_site, folder).toPath());
	}

	@After
	public void restore() throws Exception
	{
		for (String folder : WORKING_FOLDERS)
			Files.deleteIfExists(new File(folder).toPath());
		ConnectionManager.getInstance().forceRelease();
		DdmlFilesReader.refresh();
		CommunicationRootFolder.setRootFolder(m_rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = m_inI3FP;
		try (Statement statement = m_pw.createStatement())
		{
			statement.execute("SHUTDOWN");
		}
	}

	private String first(String sql) throws Exception
	{
		try (Statement statement = m_pw.createStatement(); ResultSet rows = statement.executeQuery(sql))
		{
			return rows.next() ? rows.getString(1) : null;
		}
	}

	@Test
	public void runsTheSampleReportsToTheirFiles() throws Exception
	{
		// the warehouse's summary of the sample's time slices, run twice as its event runs it
		try (Statement statement = m_pw.createStatement())
		{
			statement.execute("UPDATE PS_PWSE_SCHEDULED_EVENTS SET PWSE_STATUS = 'DISABLED'");
		}
		com.sydalia.pw.scheduler.Scheduler.getInstance("PW").startScheduler();
		new SummaryHandler(-1, -1, 0, 0, "MINUTES", 2, 5, "SUMMARY", -1).execute();
		Thread.sleep(1000);
		new SummaryHandler(-1, -1, 0, 0, "MINUTES", 2, 5, "SUMMARY", -1).execute();
		com.sydalia.pw.scheduler.Scheduler.getInstance().stopScheduler();

		com.sydalia.fs.repgen.udr.ObjectTree.instance(); // the user-defined reports' objects, as the focal point's start reads them
		RunReportScheduler.getInstance().start();
		for (int i = 0; i < 120 && !"3".equals(first("SELECT COUNT(*) FROM PS_FSRS_REPORT_SCHEDULING WHERE FSRS_LAST_EXECUTION_TIME IS NOT NULL")); i++)
			Thread.sleep(500);
		RunReportScheduler.getInstance().stopScheduler();

		assertEquals("0", first("SELECT FSRS_LAST_EXECUTION_RESULT_ID FROM PS_FSRS_REPORT_SCHEDULING WHERE FSRS_FSRP_ID = 100"));
		assertTrue(FileUtils.readFileToString(new File(m_site, "distribution/foresight/reports/11_100.pdf"), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		// the forecast of the sample's days, whose models want a week and a day of them for each server
		assertEquals("0", first("SELECT FSRS_LAST_EXECUTION_RESULT_ID FROM PS_FSRS_REPORT_SCHEDULING WHERE FSRS_FSRP_ID = 101"));
		assertTrue(FileUtils.readFileToString(new File(m_site, "distribution/foresight/reports/11_101.pdf"), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		// its days' columns and its servers' counters under their headings
		String forecast = new com.lowagie.text.pdf.parser.PdfTextExtractor(new com.lowagie.text.pdf.PdfReader(
				new File(m_site, "distribution/foresight/reports/11_101.pdf").getPath())).getTextFromPage(1);
		assertTrue(forecast, forecast.contains("Time Value Baseline Forecast") && forecast.contains("Instance CPU %"));
		// the heat, each server's from its own weeks (20640 a day over the baseline's 17200): srv2's is srv1's
		assertTrue(forecast, forecast.contains("Instance CPU %\nsrv1 20.00\nsrv2 20.00"));
		assertEquals("2.0", first("SELECT FSSV_VALUE FROM PS_FSSV_SUMMARY_VALUES WHERE FSSV_FSRP_ID = 101 AND FSSV_KEY = 'nextWk'"));
		// the user-defined report, from the template of its designer to the spreadsheet the report copy takes
		assertEquals("0", first("SELECT FSRS_LAST_EXECUTION_RESULT_ID FROM PS_FSRS_REPORT_SCHEDULING WHERE FSRS_FSRP_ID = 102"));
		try (java.io.FileInputStream xls = new java.io.FileInputStream(new File(m_site, "distribution/foresight/xls/11_102.xls")))
		{
			assertEquals("srv1", new org.apache.poi.hssf.usermodel.HSSFWorkbook(xls).getSheet("FS-cpu").getRow(1).getCell(0).getStringCellValue());
		}
	}

	@Test
	public void aReportsMailIsPreparedWithNoSenderSet() throws Exception
	{
		// mail on, with a mail server but no sender; the sample's report has no recipients, so nothing is sent
		FileUtils.writeStringToFile(new File(m_site, "products/i3fp/registry/products/foresight/focalpoint.xml"), "<focalpoint><max-threads>5</max-threads>"
				+ "<language>en</language><supported_languages>en</supported_languages><mail><sendMail>true</sendMail><mailServer>localhost</mailServer>"
				+ "</mail></focalpoint>", StandardCharsets.UTF_8);
		new com.sydalia.fs.fp.ReportSender(11, 100, ".pdf").reportSend("%PDF".getBytes(StandardCharsets.ISO_8859_1));
	}
}

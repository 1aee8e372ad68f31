package com.sydalia.pw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sydalia.pulse.pushMetrics.DBUtils;
import com.sydalia.pw.baseline.BaselineHandler;
import com.sydalia.pw.gui.BdbBrowse;
import com.sydalia.pw.maintain.Maintain;
import com.sydalia.pw.purge.Purge;
import com.sydalia.pw.scheduler.Scheduler;
import com.sydalia.pw.summary.SummaryHandler;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.loader.LoadHandler;
import com.sydalia.shared.pres.Configuration;
import com.sydalia.shared.unloader.BindVariable;
import com.sydalia.shared.unloader.MetaDataBuilder;
import com.sydalia.shared.unloader.QueriesBuilder;
import com.sydalia.shared.unloader.QueriesHandler;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.LogService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The warehouse's scheduled jobs, run as its scheduler runs them (the event's task class with the
 * event's id, executed in a job group of its own), its export and import of a table and the data store
 * browser's service, on a copy of the site whose warehouse pool is an in-process database with the
 * tables of db/pw.sql and the sample rows of db/pw_sample.sql.
 */
public class WarehouseSiteTest {

	/** One folder for every test: the warehouse's classes keep the paths of the site they first read. */
	private static final File SITE = new File("target/warehouse-jobs-site");

	private String rootFolder;
	private boolean inI3FP;
	private int loggerMode;
	private Connection pw;

	@Before
	public void copySite() throws Exception {
		File site = SITE.getAbsoluteFile();
		FileUtils.copyDirectory(new File("site"), site);
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:pwjobs-pw")
				.replace("<max-connections>10<", "<max-connections>100<");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// the site of the framework server after its first start, which writes this file
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		pw = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:pwjobs-pw;user=SA", new Properties());
		// the same database for every test (the warehouse's classes keep their connections), emptied
		try (Statement statement = pw.createStatement()) {
			statement.execute("DROP SCHEMA PUBLIC CASCADE");
		}
		// one database holds the framework's and the warehouse's tables, as the site's does
		run("db/pmdb.sql");
		run("db/pw.sql");
		try (Statement statement = pw.createStatement()) {
			// this node's server, as the framework server's first start writes it
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT) "
					+ "VALUES (2000, 0, 'localhost', 'localhost', 19001)");
		}
		run("db/pw_sample.sql");
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
		System.setProperty("logging.uselocal", "true");
		loggerMode = LogService.loggerMode;
		LogService.loggerMode = LogService.REGULAR_MODE;
		ConnectionManager.getInstance().forceRelease();
		// the warehouse's tables and PRES functions of this site, whatever an earlier test read
		DdmlFilesReader.refresh();
		Configuration.setPresProperties(new File(site, "products/dbms/files/pres.properties").getPath());
		// the warehouse's scheduler, whose threads run a job's parts, with its own events held so
		// that only the job under test runs
		try (Statement statement = pw.createStatement()) {
			statement.execute("UPDATE PS_PWSE_SCHEDULED_EVENTS SET PWSE_STATUS = 'DISABLED'");
		}
		Scheduler.getInstance("PW").startScheduler();
	}

	@After
	public void restore() throws Exception {
		Scheduler.getInstance().stopScheduler();
		ConnectionManager.getInstance().forceRelease();
		DdmlFilesReader.refresh();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = inI3FP;
		LogService.loggerMode = loggerMode;
		pw.close();
	}

	private void run(String script) throws Exception {
		String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
		try (Statement statement = pw.createStatement()) {
			for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);
		}
	}

	private int count(String sql) throws Exception {
		try (Statement statement = pw.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			rows.next();
			return rows.getInt(1);
		}
	}

	/**
	 * The summary run twice, as its event runs it every few minutes: a level sums what the level below
	 * recorded before the level's start, in whole seconds (the summary controller's times), so hours
	 * summed in the second that the days start wait for the next run.
	 */
	private void summarize() throws Exception {
		new SummaryHandler(-1, -1, 0, 0, "MINUTES", 2, 5, "SUMMARY", -1).execute();
		Thread.sleep(1000);
		new SummaryHandler(-1, -1, 0, 0, "MINUTES", 2, 5, "SUMMARY", -1).execute();
	}

	@Test
	public void summarySumsTheTimeSlicesOfTheLoadedDaysIntoHoursAndDays() throws Exception {
		summarize();

		assertEquals(72, count("SELECT COUNT(*) FROM PW_OSSS_SRV_STATISTICS_H"));
		// the two whole days before yesterday (yesterday's waits, in the first hours of a day, for the day level's end)
		assertEquals(2, count("SELECT COUNT(*) FROM PW_OSSS_SRV_STATISTICS_D WHERE OSSS_TIMESTAMP >= DATEADD(day, -3, CURRENT_DATE) "
				+ "AND OSSS_TIMESTAMP < DATEADD(day, -1, CURRENT_DATE)"));
		// an hour holds four slices of 15 minutes: 4 x (100 + 10 x hour) of CPU time
		assertEquals(4 * (100 + 10 * 5), count("SELECT OSSS_CPU_TIME_SUM FROM PW_OSSS_SRV_STATISTICS_H WHERE HOUR(OSSS_TIMESTAMP) = 5 AND DAY(OSSS_TIMESTAMP) = DAY(DATEADD(day, -2, CURRENT_DATE))"));
	}

	@Test
	public void purgeRemovesTheTimeSlicesOlderThanTheirThirtyDays() throws Exception {
		new Purge(-1, -1, 0, 0, "MINUTES", 2, 6, "PURGE", -1).execute();

		assertEquals(288, count("SELECT COUNT(*) FROM PW_OSSS_SRV_STATISTICS_T"));
		assertEquals(0, count("SELECT COUNT(*) FROM PW_OSSS_SRV_STATISTICS_T WHERE OSSS_TIMESTAMP < DATEADD(day, -30, CURRENT_TIMESTAMP)"));
	}

	@Test
	public void dailyMaintenanceDeletesTheJobGroupsOlderThanTheDaysToKeep() throws Exception {
		try (Statement statement = pw.createStatement()) {
			statement.execute("INSERT INTO PW_PWJG_JOB_GROUP (PWJG_ID, PWJG_PWSE_ID, PWJG_BEGIN_TIMESTAMP, PWJG_STATUS)"
					+ " VALUES (900, 5, DATEADD(day, -40, CURRENT_TIMESTAMP), 'OK')");
		}

		new Maintain(-1, -1, 0, 0, "MINUTES", 2, 38, "MAINTAIN_DAILY", -1).execute();

		assertEquals(0, count("SELECT COUNT(*) FROM PW_PWJG_JOB_GROUP WHERE PWJG_ID = 900"));
		assertEquals(1, count("SELECT COUNT(*) FROM PW_PWJH_JOB_HISTORY WHERE PWJH_SUB_PROCESS = 'MAINTAIN_DAILY' AND PWJH_STATUS = 2"));
	}

	@Test
	public void startSetsTheJobHistoryRowsLeftRunningByAScheduledEventToFailed() throws Exception {
		try (Statement statement = pw.createStatement()) {
			statement.execute("INSERT INTO PW_PWJH_JOB_HISTORY (PWJH_ID, PWJH_PWJG_ID, PWJH_STATUS) VALUES (901, 5, 0)");
		}

		Scheduler.resetJobStatus(pw);

		assertEquals(2, count("SELECT PWJH_STATUS FROM PW_PWJH_JOB_HISTORY WHERE PWJH_ID = 901"));
	}

	@Test
	public void baselineAveragesTheDailySummariesPerWeekday() throws Exception {
		summarize();

		new BaselineHandler(-1, -1, 0, 0, "MINUTES", 2, 14, "BASELINE", -1).execute();

		assertTrue(count("SELECT COUNT(*) FROM PW_OSSS_SRV_STATISTICS_B") > 0);
		assertEquals(count("SELECT COUNT(*) FROM PW_OSSS_SRV_STATISTICS_D WHERE OSSS_TIMESTAMP >= DATEADD(day, -3, CURRENT_DATE)"),
				count("SELECT COUNT(DISTINCT OSSS_DAY) FROM PW_OSSS_SRV_STATISTICS_B"));
	}

	@Test
	public void exportWritesTheHourlyRowsOfItsTimeRangeToAFileThatImportLoadsBack() throws Exception {
		summarize();
		File out = new File(SITE, "export");
		FileUtils.deleteDirectory(out);
		out.mkdirs();
		// the request ExportHandler makes of a statistics table
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("table", "PW_OSSS_SRV_STATISTICS_H");
		params.put("time_column", "OSSS_TIMESTAMP");
		ArrayList<BindVariable> range = new ArrayList<BindVariable>();
		range.add(new BindVariable(1, new Timestamp(System.currentTimeMillis() - 10L * 24 * 3600 * 1000).toString(), "timestamp"));
		range.add(new BindVariable(2, new Timestamp(System.currentTimeMillis()).toString(), "timestamp"));
		QueriesBuilder request = new QueriesBuilder("pw");
		request.addPreDefinedRequest("PW_OSSS_SRV_STATISTICS_H", "get_time_range_table_records", "ps_pw_export.xml",
				new MetaDataBuilder(-1, 0, 10000, out.getAbsolutePath() + File.separator, 10000, true, true, ".dat", false, false), params, range);
		new QueriesHandler(request.toDocument(), new ByteArrayOutputStream(), null);
		File[] files = out.listFiles();
		assertEquals(1, files.length);
		assertEquals("PW_OSSS_SRV_STATISTICS_H_00000.dat", files[0].getName());

		try (Statement statement = pw.createStatement()) {
			statement.execute("DELETE FROM PW_OSSS_SRV_STATISTICS_H");
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		new LoadHandler(files[0].getPath(), reply, true);

		assertTrue(reply.toString("UTF-8"), reply.toString("UTF-8").contains("<code>0</code>"));
		assertEquals(72, count("SELECT COUNT(*) FROM PW_OSSS_SRV_STATISTICS_H"));
	}

	@Test
	public void exportSkippingItsFirstRowsWritesTheRestToFilesOfRowsInFileAndCountsThemAll() throws Exception {
		File out = new File(SITE, "export");
		FileUtils.deleteDirectory(out);
		out.mkdirs();
		// the 288 time slices of the last three days, the first two skipped, 100 rows a file
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("table", "PW_OSSS_SRV_STATISTICS_T");
		params.put("time_column", "OSSS_TIMESTAMP");
		ArrayList<BindVariable> range = new ArrayList<BindVariable>();
		range.add(new BindVariable(1, new Timestamp(System.currentTimeMillis() - 10L * 24 * 3600 * 1000).toString(), "timestamp"));
		range.add(new BindVariable(2, new Timestamp(System.currentTimeMillis()).toString(), "timestamp"));
		QueriesBuilder request = new QueriesBuilder("pw");
		request.addPreDefinedRequest("PW_OSSS_SRV_STATISTICS_T", "get_time_range_table_records", "ps_pw_export.xml",
				new MetaDataBuilder(-1, 2, 10000, out.getAbsolutePath() + File.separator, 100, true, true, ".dat", false, false), params, range);
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		new QueriesHandler(request.toDocument(), reply, null);

		assertEquals(3, out.listFiles().length);
		assertTrue(reply.toString("UTF-8"), reply.toString("UTF-8").contains("<affected-rows>286</affected-rows>"));
	}

	/** A request as the communication layer hands it to a server class. */
	private static final class Request implements ServerClassDataInterface {
		final Document xml;
		Document answer;

		Request(String xml) throws Exception {
			this.xml = new SAXBuilder().build(new StringReader(xml));
		}

		public String getServiceId() { return "pw-bdb-browse"; }
		public Document getXml() { return xml; }
		public InputStream getInputStream() { throw new UnsupportedOperationException(); }
		public void putXml(Document doc) { answer = doc; }
		public OutputStream getOutputStream() { throw new UnsupportedOperationException(); }
		public String getVersion() { return "1"; }
	}

	@Test
	public void agentStatisticsWriteTheDownRowOfAnOsInstanceWithoutSamplesThatTheAlertCounts() throws Exception {
		// the sampling point's service that event 76 asks for, as its listener's entries name it
		String handler = new SAXBuilder().build(new File(SITE, "infra/listener/etc/entries/PU.xml")).getRootElement()
				.getChild("pu-resample-for-agent-stats").getChildText("classname");
		Request request = new Request("<request/>");
		((ServerClassInterface) Class.forName(handler).getDeclaredConstructor().newInstance()).serverClassFunction(request);

		assertEquals("success", request.answer.getRootElement().getName());
		// srv1 has no OS statistics in the last hour: down, 0
		assertEquals(1, count("SELECT COUNT(*) FROM PW_PWAA_AGENT_AVAILABILITY WHERE PWAA_INCE_ID = 101 AND PWAA_AGENT_STATUS = '0'"
				+ " AND PWAA_TIMESTAMP > DATEADD(minute, -5, CURRENT_TIMESTAMP)"));
		// the alert's query counts it with the sample's three down hours of the last day
		assertEquals("4", DBUtils.queryI3InstallationDB("AgentDownSamples", null).getRootElement().getChild("rowset")
				.getChild("row").getChildText("DOWN_SAMPLES"));
	}

	@Test
	public void dataStoreBrowserListsTheTablesOfAnInstanceAndTheRowsOfATable() throws Exception {
		Request tables = new Request("<request id='TABLES' context='101'/>");
		new BdbBrowse().serverClassFunction(tables);
		Request rows = new Request("<request id='ROWS' context='101' table='PW_OSSS_SRV_STATISTICS_T' partition='ALL'/>");
		new BdbBrowse().serverClassFunction(rows);
		Request unknown = new Request("<request id='ROWS' context='101' table='PW_NO_SUCH_T' partition='ALL'/>");

		assertEquals("PW_OSSS_SRV_STATISTICS_T", tables.answer.getRootElement().getChild("rowset").getChild("row").getChildText("TABLE_NAME"));
		Element rowset = rows.answer.getRootElement().getChild("rowset");
		assertEquals(384, rowset.getChildren("row").size());
		assertEquals("101", rowset.getChild("row").getChildText("OSSS_PWII_INSTANCE_ID"));
		try {
			new BdbBrowse().serverClassFunction(unknown);
			fail("a table outside the warehouse's definitions was read");
		} catch (Exception refused) {
			assertTrue(refused.getMessage(), refused.getMessage().contains("table PW_NO_SUCH_T not found"));
		}
	}

	@Test
	public void dataStoreBrowsersRowsQuerySkippingItsFirstRowsAnswersTheRestAndWhetherMoreFollow() throws Exception {
		// the browser's query of srv1's 384 time slices, as BdbBrowse sends it, with the first 380 skipped
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("table", "PW_OSSS_SRV_STATISTICS_T");
		params.put("instance_column", "OSSS_PWII_INSTANCE_ID");
		ArrayList<com.sydalia.shared.retriever.BindVariable> context = new ArrayList<com.sydalia.shared.retriever.BindVariable>();
		context.add(new com.sydalia.shared.retriever.BindVariable(1, "101", "integer"));
		com.sydalia.shared.retriever.QueriesBuilder all = new com.sydalia.shared.retriever.QueriesBuilder("pw", true);
		all.addPreDefinedRequest("ROWS", "bdb_rows", "ps_pw_predefined_queries.xml",
				new com.sydalia.shared.retriever.MetaDataBuilder(-1, 380, -1), params, context);
		com.sydalia.shared.retriever.QueriesBuilder page = new com.sydalia.shared.retriever.QueriesBuilder("pw", true);
		page.addPreDefinedRequest("ROWS", "bdb_rows", "ps_pw_predefined_queries.xml",
				new com.sydalia.shared.retriever.MetaDataBuilder(4, 380, -1), params, context);

		Element rowset = all.runRequestInFocal().getRootElement().getChild("rowset");
		assertEquals(4, rowset.getChildren("row").size());
		// a page of 4 that ends at the last row: no more rows
		rowset = page.runRequestInFocal().getRootElement().getChild("rowset");
		assertEquals(4, rowset.getChildren("row").size());
		assertEquals("false", rowset.getChild("rowset-info").getChildText("more-rows"));
	}
}

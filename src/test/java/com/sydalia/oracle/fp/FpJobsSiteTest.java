package com.sydalia.oracle.fp;

import static org.junit.Assert.*;

import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.storage.harvester.DbStorageHarvesterUtil;
import com.sydalia.oracle.shared.PssHelperFileParams;
import com.sydalia.oracle.shared.PssHostData;
import com.sydalia.oracle.shared.PssHostType;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.loader.LoadHandler;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationIOException;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.harvester.Harvester;
import com.sydalia.shared.util.harvester.ServerProperties;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.collection.SchemaChangeCollector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Oracle focal point's jobs on the sample instance ORCL of db/db_sample.sql (host orahost.invalid), with the
 * warehouse's and the focal point's listeners in process on a copy of the site: the refresh puts the instance in
 * the warehouse through its data-load service, the IVP ends at the instance's connection, SmarTune's instance behavior
 * analyses the last hour with the sample's knowledge base and warehouse rows and records the result of an hour whose
 * data shows the sample's problem, its schema changes run collects the follow-up period and, after a schema track
 * load, records a table that grew, the storage harvester lists the sample's unit on the storage agent's server, and the
 * scheduled prepared files clean-up deletes ORCL's old Insight OA and alerts prepared files.
 */
public class FpJobsSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private Connection pmdb;
	private PreciseServer warehouse;
	private PreciseServer focal;
	private Harvester harvester;
	private Harvester storageHarvester;

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		replace(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml", "hsql://localhost:19002/pmdb", "mem:or-jobs-pmdb");
		// any free ports for the PW and OR listeners
		replace(site, "infra/listener/etc/listener_ports.xml", "<PW><port>19003</port></PW>", "<PW><port>0</port></PW>");
		replace(site, "infra/listener/etc/listener_ports.xml", "<OR><port>19021</port></OR>", "<OR><port>0</port></OR>");
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:or-jobs-pmdb;user=SA", new Properties());
		run("db/pmdb.sql");
		run("db/pw.sql");
		try (Statement statement = pmdb.createStatement()) {
			// this node's server, as the framework server's first start writes it
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT, INSM_HOME, "
					+ "INSM_FLAVOR, INSM_DELETED) VALUES (2000, 0, 'localhost', 'localhost', 19001, '" + site.getAbsolutePath() + "', 'Unix', 'F')");
		}
		run("db/db_sample.sql");
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
		System.setProperty("logging.uselocal", "true");
		System.setProperty("PSIN_STDOUT", "true");
		ConnectionManager.getInstance().forceRelease();
		GlobalParamsMgr.init(new File(site, "products/oracle/conf/global_params.xml").getPath(), "OR");
		// the refresh reads the focal point's files from the working folder, an installation's root
		FileUtils.copyDirectory(new File(site, "products/oracle/conf"), new File("products/oracle/conf"));
		// the focal point's harvesters, which the refresh wakes
		harvester = new Harvester(new FpHarvesterUtil());
		harvester.startHarvest();
		storageHarvester = new Harvester(new DbStorageHarvesterUtil());
		storageHarvester.startHarvest();
		warehouse = new PreciseServer("PW");
		warehouse.startListeners();
		focal = new PreciseServer("OR");
		focal.startListeners();
	}

	private static void replace(File site, String path, String from, String to) throws Exception {
		File file = new File(site, path);
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(path, text.contains(from));
		Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	private void run(String script) throws Exception {
		String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
		try (Statement statement = pmdb.createStatement()) {
			for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);
		}
	}

	@After
	public void restore() throws Exception {
		focal.stopListeners();
		warehouse.stopListeners();
		harvester.stopHarvester();
		storageHarvester.stopHarvester();
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = inI3FP;
		// the harvesters' caches, in the working folder too (FpHarvesterUtil, DbStorageHarvesterUtil.getCashingPath)
		FileUtils.deleteQuietly(new File("products/oracle"));
		FileUtils.deleteQuietly(new File("products/storage"));
		new File("products").delete();
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	private String send(String service, ClientData request) throws Exception {
		ClientData answer = new ClientRequestor(service, "localhost", new PortsData().getProductPort("OR")).sendAndReceive(request);
		return new String(answer.getReturnedInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void refreshLoadsTheInstanceIntoTheWarehouseAndTheIvpEndsAtItsConnection() throws Exception {
		String refresh = send("or-update-focalpoint", new ClientData(new ByteArrayInputStream("instance-id 521\n".getBytes(StandardCharsets.UTF_8))));
		assertTrue(refresh, refresh.contains("+100 100 XX END Finished updating FP"));
		try (Statement statement = pmdb.createStatement();
				ResultSet rows = statement.executeQuery("SELECT ORDT_DELTA FROM PS_ORDT_I3_TIME_DELTA WHERE ORDT_DATABASE_ID = 'ORCL(orahost.invalid)'")) {
			assertTrue(rows.next());
		}

		String ivp = send("or-check-instance", new ClientData(new SAXBuilder().build(new StringReader("<r sid=\"ORCL\" host=\"orahost.invalid\"/>"))));
		assertTrue(ivp, ivp.startsWith("+ FAIL"));
		assertTrue(ivp, ivp.contains("UnknownHostException: orahost.invalid"));
	}

	@Test
	public void availabilityMetricRequestWithoutTheInstanceEndsWithAFailLine() throws Exception {
		String answer = send("or-get-instance-avail-metric", new ClientData(new SAXBuilder().build(new StringReader("<queries/>"))));
		assertTrue(answer, answer.contains("+100 100 XX FAIL processing"));
	}

	@Test
	public void smarTuneInstanceBehaviorAnalysesTheLastHourWithTheKnowledgeBase() throws Exception {
		SmartuneContext.getInstance().init("OR"); // as the focal point's start (FpMain)
		String answer = send("or-smt-instance-behavior", new ClientData(new SAXBuilder().build(new StringReader("<r><INSTANCE_ID>521</INSTANCE_ID></r>"))));
		// db/db_sample.sql puts two minutes in Oracle in the last whole hour, over the minimum of 60 s: the hour copies ORCL's
		// settings from its type's template (-99), collects, and checks the sample's one problem, which that hour does not
		// show, so it answers the empty response
		assertTrue(answer, answer.contains("<error><code>0</code></error></rowsets>"));
		try (Statement statement = pmdb.createStatement();
				ResultSet rows = statement.executeQuery("SELECT ORRC_STATUS, (SELECT COUNT(*) FROM PS_ORSS_SM_SYMPTOM_SETTINGS "
						+ "WHERE ORSS_SM_INSTANCE_ID = 521) FROM PS_ORRC_SM_RUN_CONTROL WHERE ORRC_INSTANCE_ID = 521 AND ORRC_RUN_TYPE = 'INSTANCE'")) {
			assertTrue(rows.next());
			assertEquals("FINISHED", rows.getString(1));
			assertEquals(4, rows.getInt(2)); // the sample problem's symptom and the three schema change problems'
		}
	}

	@Test
	public void smarTuneHourThatFindsTheProblemRecordsItsResultAndFinishes() throws Exception {
		SmartuneContext.getInstance().init("OR");
		try (Statement statement = pmdb.createStatement()) {
			// log switch waits of 30 s in the sample's hour of two minutes in Oracle: 25 %, over the symptom's threshold of 10 %
			statement.execute("INSERT INTO PW_ORSE_V_SYSTEM_EVENT_H (ORSE_PWII_INSTANCE_ID, ORSE_TIMESTAMP, ORSE_EVENT_ID, ORSE_TOTAL_WAITS_SUM, "
					+ "ORSE_TIME_WAITED_SUM) VALUES (521, TRUNC(CURRENT_TIMESTAMP, 'HH') - 1 HOUR, 'log file switch completion', 40, 3000)");
		}
		String answer = send("or-smt-instance-behavior", new ClientData(new SAXBuilder().build(new StringReader("<r><INSTANCE_ID>521</INSTANCE_ID></r>"))));
		assertTrue(answer, answer.startsWith("<rowsets") && answer.indexOf("</rowsets>") == answer.length() - "</rowsets>".length());
		// the warehouse loads the answer, as its scheduler's job does (GeneralLoadReq)
		new LoadHandler(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)), new ByteArrayOutputStream());
		try (Statement statement = pmdb.createStatement();
				ResultSet rows = statement.executeQuery("SELECT R.ORRE_SM_PROBLEM_ID, R.ORRE_SM_RANK, A.ORND_SM_ANALYSIS_ID, A.ORND_SM_COLUMN1, "
						+ "A.ORND_SM_COLUMN3, C.ORRC_STATUS, C.ORRC_MAX_RANK FROM PW_ORRE_SM_RESULTS_D R JOIN PW_ORND_SM_ANALYSIS_DATA_D A "
						+ "ON A.ORND_SM_RESULT_ID = R.ORRE_SM_RESULT_ID JOIN PS_ORRC_SM_RUN_CONTROL C ON C.ORRC_RUN_ID = R.ORRE_SM_RUN_ID "
						+ "WHERE R.ORRE_PWII_INSTANCE_ID = 521")) {
			assertTrue(rows.next());
			assertEquals(1, rows.getInt(1));
			assertEquals(150, rows.getInt(2)); // (25 - 10) / 10 in percent
			assertEquals("1", rows.getString(3));
			assertEquals("30.0", rows.getString(4));
			assertEquals("25.0", rows.getString(5));
			assertEquals("FINISHED", rows.getString(6));
			assertEquals(150, rows.getInt(7));
			assertFalse(rows.next());
		}
	}

	@Test
	public void smarTuneSchemaChangeCollectionSeesTheSchemaTrackLoadsOfItsDatabase() throws Exception {
		SmartuneContext.getInstance().init("OR");
		SchemaChangeCollector collector = new SchemaChangeCollector("2026-01-01 10:00:00", "2026-01-01 11:00:00", "521");
		collector.setDatabaseID("ORCL(orahost.invalid)"); // as CollectionManager sets it, the instance's key
		// schema_data_available: no load of the schema track since the period's start
		assertFalse(collector.isNewDataAvailable());
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("INSERT INTO PS_ORSH_SCHEMA_CONTROL (DATABASE_ID, UPDATE_START, STATUS, ROW_TYPE) "
					+ "VALUES ('ORCL(orahost.invalid)', TIMESTAMP '2026-01-01 10:30:00', 'FINISHED', 'LO')");
		}
		assertTrue(collector.isNewDataAvailable());
	}

	@Test
	public void smarTuneSchemaChangesRunsItsCollectionsAndFinishes() throws Exception {
		SmartuneContext.getInstance().init("OR");
		try (Statement statement = pmdb.createStatement()) {
			// an explain of ORCL two days ago whose plan has a sort, which the plan change collection collects
			statement.execute("INSERT INTO PW_ORPL_PLANS (ORPL_PLAN_ID, ORPL_INSTANCE_ID, ORPL_SHV, ORPL_PLAN_TIME, ORPL_COST) "
					+ "VALUES (1, 521, '12345.67890.12345.67890', TRUNC(CURRENT_TIMESTAMP, 'DD') - 2 DAY, 10)");
			statement.execute("INSERT INTO PW_ORPN_PLAN_STEPS (ORPN_PLAN_ID, ORPN_STEP_ID, ORPN_OPERATION, ORPN_OPTIONS) VALUES (1, 1, 'SORT', 'ORDER BY')");
		}
		String answer = send("or-smt-schema-changes", new ClientData(new SAXBuilder().build(new StringReader("<r><INSTANCE_ID>521</INSTANCE_ID></r>"))));
		// the follow-up period (ANALYZE-CHANGES of job 24) up to today: no problem found, one empty response
		assertEquals(answer, 1, answer.split("<rowsets", -1).length - 1);
		assertTrue(answer, answer.contains("<error><code>0</code></error></rowsets>"));
		try (Statement statement = pmdb.createStatement();
				ResultSet rows = statement.executeQuery("SELECT ORRC_STATUS, ORRC_FROM_DATE, ORRC_TO_DATE FROM PS_ORRC_SM_RUN_CONTROL "
						+ "WHERE ORRC_INSTANCE_ID = 521 AND ORRC_RUN_TYPE = 'CHANGES'")) {
			assertTrue(rows.next());
			assertEquals("FINISHED", rows.getString(1));
			assertEquals(30L * 24 * 3600 * 1000, rows.getTimestamp(3).getTime() - rows.getTimestamp(2).getTime());
			assertFalse(rows.next());
		}
	}

	@Test
	public void smarTuneSchemaChangesAfterASchemaTrackLoadRecordsTheTableThatGrew() throws Exception {
		SmartuneContext.getInstance().init("OR");
		try (Statement statement = pmdb.createStatement()) {
			// a schema track load of ORCL yesterday: an index created, and its table's blocks up from 1000 before the
			// follow-up period to 1500, over the object-grew problem's 20 %
			// the schema track's job, which the warehouse install writes disabled, on
			statement.execute("UPDATE PS_PWSE_SCHEDULED_EVENTS SET PWSE_STATUS = NULL WHERE PWSE_THREAD_GROUP = 'OR-SCHMA'");
			statement.execute("INSERT INTO PS_ORSH_SCHEMA_CONTROL (DATABASE_ID, UPDATE_START, STATUS, ROW_TYPE) "
					+ "VALUES ('ORCL(orahost.invalid)', TRUNC(CURRENT_TIMESTAMP, 'DD') - 1 DAY, 'FINISHED', 'LO')");
			statement.execute("INSERT INTO PS_ORSM_SCHEMA_CHANGE_LOG (INSTANCE_ID, DATABASE_ID, CHANGE_TIME, CHANGE_TYPE, OWNER, OBJECT_NAME, "
					+ "OBJECT_TYPE, BASE_OWNER, BASE_OBJECT_NAME) VALUES (521, 'ORCL(orahost.invalid)', TRUNC(CURRENT_TIMESTAMP, 'DD') - 1 DAY, "
					+ "'created', 'SALES', 'ORDERS_IX', 'INDEX', 'SALES', 'ORDERS')");
			statement.execute("INSERT INTO PW_ORTA_TABLES_STATISTICS_D (ORTA_PWII_INSTANCE_ID, ORTA_TIMESTAMP, ORTA_OWNER_ID, ORTA_TABLE_ID, "
					+ "ORTA_BLOCKS_AVG) VALUES (521, TRUNC(CURRENT_TIMESTAMP, 'DD') - 40 DAY, 'SALES', 'ORDERS', 1000), "
					+ "(521, TRUNC(CURRENT_TIMESTAMP, 'DD') - 1 DAY, 'SALES', 'ORDERS', 1500)");
		}
		String answer = send("or-smt-schema-changes", new ClientData(new SAXBuilder().build(new StringReader("<r><INSTANCE_ID>521</INSTANCE_ID></r>"))));
		assertEquals(answer, 1, answer.split("<rowsets", -1).length - 1);
		// one result, at problem level: run 1, problem 2 (object-grew), each value after its length's digit count and length
		String results = answer.substring(answer.indexOf("<rowset object=\"PW_ORRE_SM_RESULTS_D\""));
		results = results.substring(0, results.indexOf("</rowset>"));
		assertEquals(answer, 1, results.split("<row>", -1).length - 1);
		assertTrue(answer, results.contains("<row><![CDATA[111^112^"));
		try (Statement statement = pmdb.createStatement();
				ResultSet rows = statement.executeQuery("SELECT ORRC_STATUS, ORRC_MAX_RANK FROM PS_ORRC_SM_RUN_CONTROL "
						+ "WHERE ORRC_INSTANCE_ID = 521 AND ORRC_RUN_TYPE = 'CHANGES'")) {
			assertTrue(rows.next());
			assertEquals("FINISHED", rows.getString(1));
			assertEquals(1, rows.getInt(2));
			assertFalse(rows.next());
		}
	}

	@Test
	public void smarTuneSchemaChangesCatchingUpSendsTheFirstWindowsResultAndNoRankForTheSecond() throws Exception {
		SmartuneContext.getInstance().init("OR");
		try (Statement statement = pmdb.createStatement()) {
			// the last schema changes run ended ten days ago: it catches up in two windows, ending three days ago and today
			statement.execute("INSERT INTO PS_ORRC_SM_RUN_CONTROL (ORRC_RUN_ID, ORRC_INSTANCE_ID, ORRC_RUN_TYPE, ORRC_STATUS, ORRC_FROM_DATE, "
					+ "ORRC_TO_DATE) VALUES (1, 521, 'CHANGES', 'FINISHED', TRUNC(CURRENT_TIMESTAMP, 'DD') - 40 DAY, TRUNC(CURRENT_TIMESTAMP, 'DD') - 10 DAY)");
			// the schema track's job, which the warehouse install writes disabled, on
			statement.execute("UPDATE PS_PWSE_SCHEDULED_EVENTS SET PWSE_STATUS = NULL WHERE PWSE_THREAD_GROUP = 'OR-SCHMA'");
			statement.execute("INSERT INTO PS_ORSH_SCHEMA_CONTROL (DATABASE_ID, UPDATE_START, STATUS, ROW_TYPE) "
					+ "VALUES ('ORCL(orahost.invalid)', TRUNC(CURRENT_TIMESTAMP, 'DD') - 1 DAY, 'FINISHED', 'LO')");
			// the table grew from 1000 blocks to 1500 31 days ago, inside the first window's follow-up period only
			statement.execute("INSERT INTO PW_ORTA_TABLES_STATISTICS_D (ORTA_PWII_INSTANCE_ID, ORTA_TIMESTAMP, ORTA_OWNER_ID, ORTA_TABLE_ID, "
					+ "ORTA_BLOCKS_AVG) VALUES (521, TRUNC(CURRENT_TIMESTAMP, 'DD') - 40 DAY, 'SALES', 'ORDERS', 1000), "
					+ "(521, TRUNC(CURRENT_TIMESTAMP, 'DD') - 31 DAY, 'SALES', 'ORDERS', 1500), (521, TRUNC(CURRENT_TIMESTAMP, 'DD') - 1 DAY, 'SALES', 'ORDERS', 1500)");
		}
		String answer = send("or-smt-schema-changes", new ClientData(new SAXBuilder().build(new StringReader("<r><INSTANCE_ID>521</INSTANCE_ID></r>"))));
		// the builder's full answer, not the empty response, with the first window's result: run 2, problem 2 (object-grew)
		assertFalse(answer, answer.contains("<error><code>0</code></error>"));
		assertTrue(answer, answer.contains("<row><![CDATA[112^112^"));
		try (Statement statement = pmdb.createStatement();
				ResultSet rows = statement.executeQuery("SELECT ORRC_MAX_RANK FROM PS_ORRC_SM_RUN_CONTROL "
						+ "WHERE ORRC_INSTANCE_ID = 521 AND ORRC_RUN_TYPE = 'CHANGES' AND ORRC_RUN_ID > 1 ORDER BY ORRC_RUN_ID")) {
			assertTrue(rows.next()); // the first window: the table that grew
			assertEquals(1, rows.getInt(1));
			assertTrue(rows.next()); // the second window: nothing found
			rows.getInt(1);
			assertTrue(rows.wasNull());
			assertFalse(rows.next());
		}
	}

	@Test
	public void storageHarvesterListsTheUnitsOnTheStorageAgentsServer() throws Exception {
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("INSERT INTO PS_STUL_UNIT_LOADER (STUL_UNIT_ID, STUL_PREVIOUS_LOADER_HOST, STUL_CURRENT_LOADER_HOST) VALUES ('43', 'NONE', 'NONE')");
		}
		List servers = new DbStorageHarvesterUtil().getServersProperties();
		assertEquals(1, servers.size());
		ServerProperties unit = (ServerProperties) servers.get(0);
		assertEquals("localhost", unit.getServerName());
		assertEquals("products/storage/data/UNIT_42", unit.getProperties().getSourcePath());
	}

	@Test
	public void fileManageDeletesTheOldInsightOaAndAlertsPreparedFilesOfTheInstance() throws Exception {
		// the focal point's folder of the instances' prepared files, as its start sets it: the installation's root (here
		// the working folder, where the Insight OA files' loader configuration finds it too) and products/oracle/fp
		Field fpRootDir = FpMain.class.getDeclaredField("fpRootDir");
		fpRootDir.setAccessible(true);
		fpRootDir.set(null, new File("products/oracle/fp").getAbsolutePath());
		try {
			File data = new File("products/oracle/fp/orahost.invalid/ORCL/data");
			data.mkdirs();
			SimpleDateFormat stamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			stamp.setTimeZone(TimeZone.getTimeZone("GMT"));
			// ORCL's time slices are 15 minutes and the last 4 are kept: older than 75 minutes goes
			String old = stamp.format(new Date(System.currentTimeMillis() - 2 * 3600 * 1000));
			String recent = stamp.format(new Date());
			for (String prefix : new String[] {"insight_oa_", "alerts_"})
				for (String time : new String[] {old, recent})
					for (String suffix : new String[] {".prepared", ".prepared_ok"})
						assertTrue(new File(data, prefix + time + suffix).createNewFile());
			FpFileManage job = new FpFileManage();
			job.run(); // as its main and the focal point's scheduler (OR.xml) run it
			assertTrue(job.runOK);
			String[] left = data.list();
			Arrays.sort(left);
			assertEquals(Arrays.asList("alerts_" + recent + ".prepared", "alerts_" + recent + ".prepared_ok",
					"insight_oa_" + recent + ".prepared", "insight_oa_" + recent + ".prepared_ok"), Arrays.asList(left));
		} finally {
			fpRootDir.set(null, "");
		}
	}

	@Test
	public void tunerRequestAppendsTheTunerErrorOutputToItsLogFileForAConnectionIdWithAQuote() throws Exception {
		// the focal point's start (FpMain.initGlobals) reads helper.xml, which makes its working folder the installation's root
		FileUtils.copyFile(new File("site/products/oracle/helper.xml"), new File("products/oracle/helper.xml"));
		PssHelperFileParams.init();
		PssHostData.init();
		PssHostType.init();
		try (Statement statement = pmdb.createStatement()) {
			// this node's OS, which the framework server's first start writes and the tuner's environment follows
			statement.execute("UPDATE PS_INSM_SERVER_MACHINE SET INSM_OS = 'Linux' WHERE INSM_NAME = 'localhost'");
		}
		// ORCL's folders, as the refresh makes them
		new File("products/oracle/fp/orahost.invalid/ORCL").mkdirs();
		new File("logs/oracle/orahost.invalid/ORCL").mkdirs();
		try {
			send("or-tuner", new ClientData(new SAXBuilder().build(new StringReader(
					"<r sid=\"ORCL\" host=\"orahost.invalid\" command=\"START\"><connection-id>7'8</connection-id></r>"))));
		} catch (CommunicationIOException e) {
			// the tuner answers its output, and pss_tuner is not installed here
		}
		File out = new File("logs/oracle/orahost.invalid/ORCL/tuner.7'8.out");
		try {
			// the shell's "not found" for pss_tuner, appended to the request's tuner log file
			String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
			assertTrue(text, text.contains("pss_tuner.9i: not found"));
		} finally {
			out.delete();
		}
	}
}

package com.sydalia.oracle.fp;

import static org.junit.Assert.*;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.knowledgebase.KnowledgeBaseManager;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import org.apache.commons.io.FileUtils;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SmarTune's effects and findings on the sample instance ORCL of db/db_sample.sql, through the Oracle focal point's
 * listener on a copy of the site: a schema changes run that finds a grown table checks the statements whose plans use
 * it against their baseline (psor_smt_effect_predefined_queries.xml), and a statement findings hour runs the findings
 * collection's queries that the knowledge base names (psor_smt_knowledgebase_queries.xml), as an on-demand findings
 * hour does, which answers its caller.
 */
public class SmarTuneEffectsSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private Connection pmdb;
	private PreciseServer warehouse;
	private PreciseServer focal;

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		replace(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml", "hsql://localhost:19002/pmdb", "mem:smt-effects-pmdb");
		replace(site, "infra/listener/etc/listener_ports.xml", "<PW><port>19003</port></PW>", "<PW><port>0</port></PW>");
		replace(site, "infra/listener/etc/listener_ports.xml", "<OR><port>19021</port></OR>", "<OR><port>0</port></OR>");
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:smt-effects-pmdb;user=SA", new Properties());
		run("db/pmdb.sql");
		run("db/pw.sql");
		run("db/db_sample.sql");
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
		System.setProperty("logging.uselocal", "true");
		System.setProperty("PSIN_STDOUT", "true");
		ConnectionManager.getInstance().forceRelease();
		SmartuneContext.getInstance().init("OR"); // as the focal point's start (FpMain)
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

	private void execute(String... commands) throws Exception {
		try (Statement statement = pmdb.createStatement()) {
			for (String command : commands)
				statement.execute(command);
		}
		KnowledgeBaseManager.getInstance().loadKnowledgeBaseData(); // the focal point loads it once
	}

	@After
	public void restore() throws Exception {
		focal.stopListeners();
		warehouse.stopListeners();
		// the knowledge base of the sample again, for the focal point's other tests in this JVM
		execute("DELETE FROM PS_ORED_SM_EFFECT_DEFINITIONS", "DELETE FROM PS_ORDC_SM_DATA_COLLECTIONS WHERE ORDC_SM_DATA_COLLECTION_ID = 5",
				"INSERT INTO PS_ORDC_SM_DATA_COLLECTIONS (ORDC_SM_DATA_COLLECTION_ID, ORDC_SM_DATA_SOURCE, ORDC_SM_COLLECTOR_NAME) "
						+ "VALUES (5, 'com.sydalia.smartune.collection.SchemaChangeCollector', 'SchemaChange')");
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = inI3FP;
	}

	private String send(String service) throws Exception {
		return send(service, "<r><INSTANCE_ID>521</INSTANCE_ID></r>");
	}

	private String send(String service, String request) throws Exception {
		ClientData answer = new ClientRequestor(service, "localhost", new PortsData().getProductPort("OR")).sendAndReceive(
				new ClientData(new SAXBuilder().build(new StringReader(request))));
		return new String(answer.getReturnedInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void schemaChangesRecordTheStatementsThatTheGrownTableSlowedDown() throws Exception {
		String shv = "12345.67890.11111.22222";
		execute(
				// object-grew's effect: the statements whose plans use the grown table
				"INSERT INTO PS_ORED_SM_EFFECT_DEFINITIONS (ORED_SM_PROBLEM_ID, ORED_SM_EFFECT_ID, ORED_SM_EFFECT_CLASS, "
						+ "ORED_SM_EFFECT_THRESHOLD, ORED_SM_COLLECTOR_KEY) VALUES (2, 1, 'com.sydalia.smartune.effect.ObjectChangeEffect', 0, "
						+ "'SchemaChange::object-grew')",
				// the schema track's job, which the warehouse install writes disabled, on
				"UPDATE PS_PWSE_SCHEDULED_EVENTS SET PWSE_STATUS = NULL WHERE PWSE_THREAD_GROUP = 'OR-SCHMA'",
				"INSERT INTO PS_ORSH_SCHEMA_CONTROL (DATABASE_ID, UPDATE_START, STATUS, ROW_TYPE) "
						+ "VALUES ('ORCL(orahost.invalid)', TRUNC(CURRENT_TIMESTAMP, 'DD') - 1 DAY, 'FINISHED', 'LO')",
				"INSERT INTO PW_ORTA_TABLES_STATISTICS_D (ORTA_PWII_INSTANCE_ID, ORTA_TIMESTAMP, ORTA_OWNER_ID, ORTA_TABLE_ID, ORTA_BLOCKS_AVG) "
						+ "VALUES (521, TRUNC(CURRENT_TIMESTAMP, 'DD') - 40 DAY, 'SALES', 'ORDERS', 1000), "
						+ "(521, TRUNC(CURRENT_TIMESTAMP, 'DD') - 1 DAY, 'SALES', 'ORDERS', 1500)",
				"INSERT INTO PW_ORPL_PLANS (ORPL_PLAN_ID, ORPL_INSTANCE_ID, ORPL_SHV, ORPL_PLAN_TIME, ORPL_COST, ORPL_HASH_VALUE) "
						+ "VALUES (9001, 521, '" + shv + "', TRUNC(CURRENT_TIMESTAMP, 'DD') - 20 DAY, 10, 777)",
				"INSERT INTO PW_ORPN_PLAN_STEPS (ORPN_PLAN_ID, ORPN_STEP_ID, ORPN_OPERATION, ORPN_OPTIONS, ORPN_OBJECT_OWNER, ORPN_OBJECT_NAME) "
						+ "VALUES (9001, 1, 'TABLE ACCESS', 'FULL', 'SALES', 'ORDERS')",
				// since the change 3 s an execution, a week before 1 s
				"INSERT INTO PW_ORAC_ACTIONS_H (ORAC_PWII_INSTANCE_ID, ORAC_TIMESTAMP, ORAC_SHV, ORAC_IN_ORACLE_SUM, ORAC_EXECUTIONS_SUM, ORAC_PROGRAM) "
						+ "VALUES (521, TRUNC(CURRENT_TIMESTAMP, 'DD') - 1 DAY + 10 HOUR, '" + shv + "', 90, 30, 'order_entry.exe'), "
						+ "(521, TRUNC(CURRENT_TIMESTAMP, 'DD') - 1 DAY + 10 HOUR, '" + shv + "', 30, 10, 'billing.exe'), "
						+ "(521, TRUNC(CURRENT_TIMESTAMP, 'DD') - 8 DAY + 10 HOUR, '" + shv + "', 40, 40, 'order_entry.exe')");
		String answer = send("or-smt-schema-changes");
		String effects = answer.substring(answer.indexOf("<rowset object=\"PW_OREF_SM_EFFECTS_D\""));
		effects = effects.substring(0, effects.indexOf("</rowset>"));
		// the statement, its baseline and performance a execution, 200 % worse, its programs, its plan unchanged
		assertTrue(answer, effects.contains("^223" + shv + "^131.0^133.0^13200^227order_entry.exe,billing.exe^11F^"));
	}

	@Test
	public void statementFindingsRunTheCollectionQueriesThatTheKnowledgeBaseNames() throws Exception {
		// the sample's findings collection, which gathers the hour's top statements; without the schema change collection,
		// whose clean-up at the hour's end would delete them
		execute("DELETE FROM PS_ORDC_SM_DATA_COLLECTIONS WHERE ORDC_SM_DATA_COLLECTION_ID = 5",
				"INSERT INTO PS_ORQN_SM_QUERY_NAMES (ORQN_SM_QUERY_NAME, ORQN_SM_COLLECTOR_NAME, ORQN_SM_RUN_TYPE, ORQN_SM_USE_INSTANCE_ID_PARAM, "
						+ "ORQN_SM_USE_TIMESTAMP_PARAM, ORQN_SM_NUM_OF_TIMESTAMPS) VALUES ('gather_top_statements', 'Findings', 'STMT_FINDINGS', 'T', 'T', 1)",
				"INSERT INTO PW_ORAC_ACTIONS_H (ORAC_PWII_INSTANCE_ID, ORAC_TIMESTAMP, ORAC_SHV, ORAC_IN_ORACLE_SUM) "
						+ "VALUES (521, TRUNC(CURRENT_TIMESTAMP, 'HH') - 30 MINUTE, '12345.67890.33333.44444', 45)");
		String answer = send("or-smt-stmt-findings");
		assertTrue(answer, answer.contains("<error><code>0</code></error></rowsets>"));
		try (Statement statement = pmdb.createStatement();
				ResultSet rows = statement.executeQuery("SELECT STATEMENT_SHV FROM PS_ORTP_SM_TOP_STATEMENTS WHERE INSTANCE_ID = 521")) {
			assertTrue(rows.next());
			assertEquals("12345.67890.33333.44444", rows.getString(1));
		}
		// an on-demand findings hour answers its caller the load's rowsets, here empty: no object findings query named
		answer = send("or-smt-obj-findings-on-demand", "<r><INSTANCE_ID>521</INSTANCE_ID><ANALYZE_FROM>2026-12-17 07:00:00</ANALYZE_FROM>"
				+ "<ANALYZE_TO>2026-12-17 08:00:00</ANALYZE_TO><OBJECT_ID>SALES.ORDERS</OBJECT_ID></r>");
		assertEquals(answer, "0", new SAXBuilder().build(new StringReader(answer)).getRootElement().getChild("error").getChildText("code"));
	}
}

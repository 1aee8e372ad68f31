package com.sydalia.smartune;

import static org.junit.Assert.*;

import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.PreciseServer;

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
 * SmarTune's performance check (performace_check_enabled of /registry/products/smartune/smartune_or) on the sample
 * instance ORCL of db/db_sample.sql, through the Oracle focal point's listener on a copy of the site: an instance
 * behavior run of an hour that shows the sample's problem times its methods, the request's whole handling and the
 * problem's analysis too, and writes each one's seconds and calls under the run's id to the warehouse
 * (update_perf_table of psor_smt_tests_queries.xml).
 */
public class SmarTuneClockerSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private Connection pmdb;
	private PreciseServer focal;

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		replace(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml", "hsql://localhost:19002/pmdb", "mem:smt-clocker-pmdb");
		replace(site, "infra/listener/etc/listener_ports.xml", "<OR><port>19021</port></OR>", "<OR><port>0</port></OR>");
		replace(site, "products/i3fp/registry/products/smartune/smartune_or.xml", "</context>",
				"</context><performace_check_enabled>true</performace_check_enabled>");
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:smt-clocker-pmdb;user=SA", new Properties());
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
		GlobalParamsMgr.init(new File(site, "products/oracle/conf/global_params.xml").getPath(), "OR");
		SmartuneContext.getInstance().init("OR"); // as the focal point's start (FpMain)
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
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = inI3FP;
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	@Test
	public void instanceBehaviorRunWritesItsTimingsUnderItsRunId() throws Exception {
		try (Statement statement = pmdb.createStatement()) {
			// log switch waits of 30 s in the sample's hour of two minutes in Oracle: the hour shows the sample's problem
			statement.execute("INSERT INTO PW_ORSE_V_SYSTEM_EVENT_H (ORSE_PWII_INSTANCE_ID, ORSE_TIMESTAMP, ORSE_EVENT_ID, ORSE_TOTAL_WAITS_SUM, "
					+ "ORSE_TIME_WAITED_SUM) VALUES (521, TRUNC(CURRENT_TIMESTAMP, 'HH') - 1 HOUR, 'log file switch completion', 40, 3000)");
		}
		ClientData answer = new ClientRequestor("or-smt-instance-behavior", "localhost", new PortsData().getProductPort("OR"))
				.sendAndReceive(new ClientData(new SAXBuilder().build(new StringReader("<r><INSTANCE_ID>521</INSTANCE_ID></r>"))));
		String text = new String(answer.getReturnedInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// the hour's result, its analysis and no error
		assertTrue(text, text.contains("PW_ORND_SM_ANALYSIS_DATA_D") && !text.contains("<code>27"));
		try (Statement statement = pmdb.createStatement();
				ResultSet rows = statement.executeQuery("SELECT ORPF_RUN_ID, ORPF_THREAD_NAME, ORPF_COUNT FROM PS_ORPF_SM_PERFORMANCE "
						+ "WHERE ORPF_FATHER_PROCESS = 'begin' AND ORPF_METHOD_NAME = 'serverClassFunction'")) {
			assertTrue(rows.next());
			assertEquals(1, rows.getInt(1));
			assertEquals("SmarTune_INSTANCE_521", rows.getString(2));
			assertEquals(1, rows.getInt(3));
			assertFalse(rows.next());
		}
		try (Statement statement = pmdb.createStatement();
				ResultSet rows = statement.executeQuery("SELECT COUNT(*) FROM PS_ORPF_SM_PERFORMANCE WHERE ORPF_RUN_ID = 1 "
						+ "AND ORPF_METHOD_NAME = 'addDynamicAnalysis' AND ORPF_COUNT = 1")) {
			assertTrue(rows.next());
			assertEquals(1, rows.getInt(1));
		}
	}
}

package com.sydalia.insight.focalManager;

import static org.junit.Assert.*;

import com.sydalia.insight.loading.fwr2.DataStreamManagerPW;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.hsqldb.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Insight's instance table (PS_ISCE_INSTANCE) as InstanceTableLoader's main rebuilds it, and the dead data streams
 * of DataStreamManagerPW's main, each run in its own JVM from a copy of the site (the focal point's classes read
 * products/insight/FocalPoint/etc from the working folder) over a database server holding db/pmdb.sql and db/pw.sql:
 * two environments of a server testhost.example, one instance in both, and a deleted one.
 */
public class InstanceTableSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server database;
	private Connection pmdb;
	private File site;

	@Before
	public void siteAndDatabase() throws Exception {
		String port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = Integer.toString(socket.getLocalPort());
		}
		site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		Files.write(pools.toPath(), new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("19002", port).getBytes(StandardCharsets.UTF_8));
		// the site of the framework server after its first start, which writes this file
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		database = new Server();
		database.setLogWriter(null);
		database.setSilent(true);
		database.setPort(Integer.parseInt(port));
		database.setDatabaseName(0, "pmdb");
		database.setDatabasePath(0, "mem:is-instance-table");
		database.start();
		pmdb = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + port + "/pmdb", "SA", "");
		try (Statement statement = pmdb.createStatement()) {
			for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"})
				for (String command : new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8)
						.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_NAME) VALUES (701, 'testhost.example')");
			statement.execute("INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_NAME) VALUES (7, 'Billing'), (8, 'Payroll')");
			statement.execute("INSERT INTO PS_INAP_APP_TIER (INAP_ID, INAP_NAME, INAP_INEN_ID, INAP_INTE_CODE) VALUES "
					+ "(71, 'Billing hosts', 7, 'OS'), (81, 'Payroll hosts', 8, 'OS')");
			statement.execute("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_DELETED) VALUES "
					+ "(701, 'billing-os', 'OS', 701, 'F'), (702, 'payroll-os', 'OS', 701, 'F'), (703, 'old-os', 'OS', 701, 'T')");
			statement.execute("INSERT INTO PS_INII_INSTANCE_APPTIER (INII_INCE_ID, INII_INAP_ID) VALUES (701, 71), (702, 81), (702, 71), (703, 81)");
			statement.execute("INSERT INTO PW_PWII_INSTANCE_ID (PWII_ID, PWII_INSTANCE_ID, PWII_TECHNOLOGY, PWII_SERVER, PWII_INSTANCE_NAME)"
					+ " VALUES (701, 701, 'OS', 'testhost.example', 'billing-os'), (702, 702, 'OS', 'testhost.example', 'payroll-os')");
		}
	}

	@After
	public void stop() throws Exception {
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
		database.stop();
	}

	/** The program's main in its own JVM, from the site's root folder; its output. */
	private String run(Class<?> program) throws Exception {
		File out = new File(site, "logs/" + program.getSimpleName() + ".run");
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dlogging.uselocal=true",
				"-cp", System.getProperty("java.class.path"), program.getName())
				.directory(site).redirectErrorStream(true).redirectOutput(out).start();
		process.waitFor();
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void theLoaderEmptiesTheTableAndFillsItWithEachLiveInstanceInItsFirstAppTier() throws Exception {
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("INSERT INTO PS_ISCE_INSTANCE (ISCE_ID, ISCE_INSTANCE) VALUES (999, 'gone')");
			String output = run(InstanceTableLoader.class);
			try (ResultSet rows = statement.executeQuery("SELECT ISCE_ID, ISCE_INSTANCE, ISCE_INTE_CODE, ISCE_INAP_NAME, ISCE_INEN_NAME,"
					+ " ISCE_SERVER_NAME FROM PS_ISCE_INSTANCE ORDER BY ISCE_ID")) {
				assertTrue(output, rows.next());
				assertEquals("701 billing-os OS Billing hosts Billing testhost.example", row(rows));
				assertTrue(rows.next());
				assertEquals("702 payroll-os OS Billing hosts Billing testhost.example", row(rows));
				assertFalse(rows.next());
			}
		}
	}

	@Test
	public void aServerWhoseInstancesHaveNoRecentTimeSliceIsADeadStream() throws Exception {
		try (Statement statement = pmdb.createStatement()) {
			// 701's slice is older than the two days of severe-aged-files-time, 702 has none
			statement.execute("INSERT INTO PW_OSSS_SRV_STATISTICS_T (OSSS_PWHG_ID, OSSS_PWII_INSTANCE_ID, OSSS_TIMESTAMP, OSSS_RECIEVED_TIMESTAMP)"
					+ " VALUES (0, 701, DATEADD(day, -3, CURRENT_TIMESTAMP(0)), DATEADD(day, -3, CURRENT_TIMESTAMP(0)))");
		}
		String output = run(DataStreamManagerPW.class);
		assertTrue(output, output.contains("OS testhost.example false"));
	}

	private static String row(ResultSet rows) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 6; i++)
			text.append(i > 1 ? " " : "").append(rows.getString(i));
		return text.toString();
	}
}

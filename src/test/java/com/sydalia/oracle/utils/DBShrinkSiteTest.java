package com.sydalia.oracle.utils;

import static org.junit.Assert.*;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database shrink utility (DBShrink, unattended) on the sample instance ORCL of db/db_sample.sql, run as its own
 * program from a copy of the site (products/oracle/utils/dbshrink.xml, psor_dbshrink_predefined_queries.xml, the
 * Oracle statements table's definition): of two statements it keeps the one with an hour of in-Oracle time, reloads it
 * and stops at ORCL's agent, whose host does not resolve.
 */
public class DBShrinkSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection connect(String url) throws Exception {
		return new org.hsqldb.jdbc.JDBCDriver().connect(url + ";user=SA", new Properties());
	}

	private static void run(Statement statement, String script) throws Exception {
		String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
		for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
			if (command.trim().length() > 0)
				statement.execute(command);
	}

	@Test
	public void keepsTheBusyStatementAndStopsAtTheInstancesAgent() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		// the framework server's node, whose registry the utility then reads from the site's files
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		String url = "jdbc:hsqldb:file:" + new File(tmp.getRoot(), "pmdb").getAbsolutePath();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("jdbc:hsqldb:hsql://localhost:19002/pmdb"));
		Files.write(pools.toPath(), text.replace("jdbc:hsqldb:hsql://localhost:19002/pmdb", url).getBytes(StandardCharsets.UTF_8));
		try (Connection pmdb = connect(url); Statement statement = pmdb.createStatement()) {
			run(statement, "db/pmdb.sql");
			run(statement, "db/pw.sql");
			// this node's server, as the framework server's first start writes it
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT, INSM_HOME, "
					+ "INSM_FLAVOR, INSM_DELETED) VALUES (2000, 0, 'localhost', 'localhost', 19001, '" + site.getAbsolutePath() + "', 'Unix', 'F')");
			run(statement, "db/db_sample.sql");
			statement.execute("INSERT INTO PW_ORSN_STATEMENT_INFO (ORSN_INSTANCE_ID, ORSN_SHV, ORSN_SOURCE_TYPE, ORSN_STATEMENT_NAME) "
					+ "VALUES (521, '11111.22222.33333.44444', 'S', 'busy'), (521, '55555.66666.77777.88888', 'S', 'idle')");
			statement.execute("INSERT INTO PW_ORAC_ACTIONS_H (ORAC_PWII_INSTANCE_ID, ORAC_TIMESTAMP, ORAC_SHV, ORAC_IN_ORACLE_SUM) "
					+ "VALUES (521, CURRENT_TIMESTAMP - 1 HOUR, '11111.22222.33333.44444', 7200)");
			// the utility ends its JVM right after its last commit: each commit goes to the file at once
			statement.execute("SET FILES WRITE DELAY FALSE");
			statement.execute("SHUTDOWN");
		}
		File out = new File(tmp.getRoot(), "dbshrink.out");
		Process dbshrink = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"com.sydalia.oracle.utils.dbshrink.DBShrink", "-s").directory(site).redirectErrorStream(true)
				.redirectOutput(out).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
		assertTrue(dbshrink.waitFor(120, TimeUnit.SECONDS));
		String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(output, output.contains("purges about 50% of statements data"));
		assertTrue(output, output.contains("Data import successfully completed."));
		assertTrue(output, output.contains("Failed to update ORCL on orahost.invalid"));
		try (Connection pmdb = connect(url); Statement statement = pmdb.createStatement();
				ResultSet rows = statement.executeQuery("SELECT ORSN_STATEMENT_NAME FROM PW_ORSN_STATEMENT_INFO")) {
			assertTrue(rows.next());
			assertEquals("busy", rows.getString(1));
			assertFalse(rows.next());
			statement.execute("SHUTDOWN");
		}
	}
}

package com.sydalia.insight.stc;

import static org.junit.Assert.*;

import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The STC correlation's unmonitored topology (TopologyManager, the site's is_topology_predefined_queries.xml
 * on the pool IS): a database call by its connection string's hash and a web service call out of a
 * monitored tier get an unmonitored tier and instance each, and the call a skeleton connection; a second
 * run of the focal point reads them back and adds nothing. TopologyManager keeps its backup files in the
 * working folder, so it runs in its own JVM in a copy of the site, over a database server holding
 * db/pmdb.sql and db/pw.sql.
 */
public class TopologySiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The correlation's calls for one environment: args env id, connection hash, host hash, calling tier. */
	public static void main(String[] args) throws Exception {
		CommunicationRootFolder.setRootFolder(new File("").getAbsolutePath());
		CommunicationForI3FP.inI3FP = true;
		TopologyManager.Instance db = TopologyManager.getUnmonitoredDbInstance(args[0], args[1]);
		TopologyManager.Instance web = TopologyManager.getUnmonitoredInstance(args[0], args[2], "8080", "WE");
		TopologyManager.addSkeletonConnection(args[0], args[3], db.getTierId(), "DB");
		TopologyManager.addSkeletonConnection(args[0], args[3], web.getTierId(), "WE");
		System.out.println("ids " + db.getId() + " " + db.getTierId() + " " + web.getId() + " " + web.getTierId());
		System.exit(0);
	}

	private String run(File site) throws Exception {
		File out = new File(site, "logs/topology.run");
		Process focal = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dlogging.uselocal=true",
				"-cp", System.getProperty("java.class.path"), TopologySiteTest.class.getName(), "71", "-4242", "977", "711")
				.directory(site).redirectErrorStream(true).redirectOutput(out).start();
		int code = focal.waitFor();
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(text, 0, code);
		assertTrue(text, text.contains("ids "));
		return text.substring(text.indexOf("ids ")).trim();
	}

	private static int count(Statement statement, String table) throws Exception {
		try (ResultSet rows = statement.executeQuery("SELECT COUNT(*) FROM " + table)) {
			rows.next();
			return rows.getInt(1);
		}
	}

	@Test
	public void unmonitoredCallsGetATierAnInstanceAndAConnectionOnceAndAreReadBack() throws Exception {
		String port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = Integer.toString(socket.getLocalPort());
		}
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		Files.write(pools.toPath(), new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("19002", port).getBytes(StandardCharsets.UTF_8));

		Server database = new Server();
		database.setLogWriter(null);
		database.setSilent(true);
		database.setPort(Integer.parseInt(port));
		database.setDatabaseName(0, "pmdb");
		database.setDatabasePath(0, "mem:is-topology");
		database.start();
		try (Connection pmdb = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + port + "/pmdb", "SA", "");
				Statement statement = pmdb.createStatement()) {
			for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"})
				for (String command : new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8)
						.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			// the database call's connection string, by its hash, as the collectors' hash files give it
			statement.execute("INSERT INTO PW_TPNT_NODE_TEXT (TPNT_HASH, TPNT_ORIG_NAME, TPNT_TYPE) VALUES (-4242, 'orders;host=db1', 'ORACLE')");

			String ids = run(site);
			String[] id = ids.split(" ");
			assertTrue(ids, Long.parseLong(id[2]) < 0 && Long.parseLong(id[4]) < 0);
			try (ResultSet rows = statement.executeQuery("SELECT ISUI_NAME, ISUT_NAME, ISUT_ENV_ID FROM PS_ISUI_UNMONITORED_INSTANCE, "
					+ "PS_ISUA_UNMONITORED_INST_TIER, PS_ISUT_UNMONITORED_APPTIER WHERE ISUA_ISUI_ID = ISUI_ID AND ISUA_ISUT_ID = ISUT_ID "
					+ "AND ISUI_ID = " + id[1])) {
				assertTrue(rows.next());
				assertEquals("ORACLE call to orders", rows.getString(1));
				assertEquals("DB call to null", rows.getString(2));
				assertEquals(71, rows.getInt(3));
			}
			try (ResultSet rows = statement.executeQuery("SELECT ISSC_SOURCE_TIER_ID, ISSC_CALL_TYPE, ISSC_IS_UNMONITORED "
					+ "FROM PS_ISSC_SKELETON_CONNECTION WHERE ISSC_ENV_ID = 71 AND ISSC_TARGET_TIER_ID = " + id[2])) {
				assertTrue(rows.next());
				assertEquals(711, rows.getInt(1));
				assertEquals("DB", rows.getString(2));
				assertEquals("T", rows.getString(3));
			}

			// the next start reads them back: the same ids, and no row more
			assertEquals(ids, run(site));
			assertEquals(2, count(statement, "PS_ISUT_UNMONITORED_APPTIER"));
			assertEquals(2, count(statement, "PS_ISUI_UNMONITORED_INSTANCE"));
			assertEquals(2, count(statement, "PS_ISUA_UNMONITORED_INST_TIER"));
			assertEquals(2, count(statement, "PS_ISSC_SKELETON_CONNECTION"));
			statement.execute("SHUTDOWN");
		}
		finally {
			database.stop();
		}
	}

	@Test
	public void anUnmonitoredCallGetsTheTierOfTheHostItsDestinationNames() throws Exception {
		String port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = Integer.toString(socket.getLocalPort());
		}
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		Files.write(pools.toPath(), new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("19002", port).getBytes(StandardCharsets.UTF_8));

		Server database = new Server();
		database.setLogWriter(null);
		database.setSilent(true);
		database.setPort(Integer.parseInt(port));
		database.setDatabaseName(0, "pmdb");
		database.setDatabasePath(0, "mem:is-topology-host");
		database.start();
		try (Connection pmdb = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + port + "/pmdb", "SA", "");
				Statement statement = pmdb.createStatement()) {
			for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"})
				for (String command : new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8)
						.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			statement.execute("INSERT INTO PW_TPNT_NODE_TEXT (TPNT_HASH, TPNT_ORIG_NAME, TPNT_TYPE) VALUES (-4242, 'orders;host=db1', 'ORACLE')");
			// the web service call's host, by its hash
			statement.execute("INSERT INTO PW_TPNT_NODE_TEXT (TPNT_HASH, TPNT_ORIG_NAME, TPNT_TYPE) VALUES (977, 'web1', 'HOST')");

			String[] id = run(site).split(" ");
			try (ResultSet rows = statement.executeQuery("SELECT ISUT_HOST, ISUT_NAME, ISUI_NAME FROM PS_ISUT_UNMONITORED_APPTIER, "
					+ "PS_ISUA_UNMONITORED_INST_TIER, PS_ISUI_UNMONITORED_INSTANCE WHERE ISUA_ISUT_ID = ISUT_ID AND ISUA_ISUI_ID = ISUI_ID "
					+ "AND ISUI_ID = " + id[3])) {
				assertTrue(rows.next());
				assertEquals("web1", rows.getString(1));
				assertEquals("WE call to web1", rows.getString(2));
				assertEquals("WE call to web1:8080", rows.getString(3));
			}
			statement.execute("SHUTDOWN");
		}
		finally {
			database.stop();
		}
	}
}

package com.sydalia.insight.focalManager.tacDebug;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The TAC debug switch (TacDebug -start/-stop/-status) through the site's ps_is_predefined_queries.xml on the
 * pool IS, over a copy of the site whose database is an in-process one (db/pmdb.sql, db/pw.sql): two TAC
 * environments and one that is not TAC.
 */
public class TacDebugSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection db;
	private String rootFolder;
	private boolean inI3FP;

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:is-tac-debug");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		db = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:is-tac-debug;user=SA", new Properties());
		try (Statement statement = db.createStatement()) {
			for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"}) {
				String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
				for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			}
			statement.execute("INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_NAME, INEN_INCT_CODE, INEN_INTA_CODE) VALUES "
					+ "(71, 'Orders', 'TAC', 'JEOR'), (72, 'Billing', 'TAC', 'JEOR'), (73, 'Plain', 'SMT', NULL)");
		}
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationForI3FP.inI3FP = true;
		ConnectionManager.getInstance().forceRelease();
	}

	@After
	public void restore() throws Exception {
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationForI3FP.inI3FP = inI3FP;
		try (Statement statement = db.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	private static String tacDebug(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			TacDebug.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void theSwitchSetsATacEnvironmentsModeThatTheStatusShowsAndRefusesAnotherEnvironment() throws Exception {
		// no TAC app tier with instances: nothing to mark on the servers
		assertTrue(tacDebug("-start", "Orders").contains("Environment Orders TAC debug was turned ON."));
		String status = tacDebug("-status");
		assertTrue(status, status.matches("(?s).*Id:71 +Name:Orders +Debug Mode:ON.*"));
		assertTrue(status, status.matches("(?s).*Id:72 +Name:Billing +Debug Mode:OFF.*"));
		assertFalse(status, status.contains("Plain"));

		assertTrue(tacDebug("-stop", "Orders").contains("Environment Orders TAC debug was turned OFF."));
		status = tacDebug("-status", "Orders");
		assertTrue(status, status.matches("(?s).*Id:71 +Name:Orders +Debug Mode:OFF.*"));
		assertFalse(status, status.contains("Billing"));

		assertTrue(tacDebug("-start", "Plain").contains("The Debug mode was not set."));
		assertTrue(tacDebug("-status", "Plain").contains("Non of the environments matched the request"));
	}
}

package com.sydalia.infra.i3focalpoint;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.SiteConfigParms;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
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
 * The warehouse's load sent to the framework server (in-data-load, site/infra/listener/etc/entries/IN.xml) on the
 * sample instance ORCL of db/db_sample.sql, through the framework server's listener on a copy of the site, with the
 * parameters cache its start sets up: the instance's prepared system statistics files go to the warehouse.
 */
public class InDataLoadSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private Connection pmdb;
	private PreciseServer framework;
	private int inPort;

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		try (ServerSocket socket = new ServerSocket(0)) {
			inPort = socket.getLocalPort();
		}
		write(new File(site, "infra/listener/etc/listener_ports.xml"), "<listener><ports><IN><port>" + inPort + "</port></IN></ports></listener>");
		write(new File(site, "infra/listener/etc/i3fp.xml"), "<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>" + inPort + "</port><is-i3fp>true</is-i3fp></i3fp>");
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		write(pools, new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8).replace("hsql://localhost:19002/pmdb", "mem:in-load-pmdb"));
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:in-load-pmdb;user=SA", new Properties());
		run("db/pmdb.sql");
		run("db/pw.sql");
		run("db/db_sample.sql");
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		SiteConfigParms.clearCache();
		CommunicationForI3FP.inI3FP = true;
		System.setProperty("logging.uselocal", "true");
		System.setProperty("PSIN_STDOUT", "true");
		ConnectionManager.getInstance().forceRelease();
		// the loader reads its parameters, configuration and prepared files from the working folder, an installation's root
		FileUtils.copyDirectory(new File(site, "products/oracle/conf"), new File("products/oracle/conf"));
		I3FocalPointMain.initLoadParams(); // as the framework server's start
		framework = new PreciseServer("IN");
		framework.startListeners();
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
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
		framework.stopListeners();
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		SiteConfigParms.clearCache();
		CommunicationForI3FP.inI3FP = inI3FP;
		FileUtils.deleteQuietly(new File("products/oracle"));
		new File("products").delete();
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	@Test
	public void loadSentToTheFrameworkServerPutsThePreparedStatisticsInTheWarehouse() throws Exception {
		File data = new File("products/oracle/fp/orahost.invalid/ORCL/data");
		data.mkdirs();
		write(new File(data, "sysstat_2026_12_17_05_00_00.prepared"), "STATISTIC_NUM=9\nSTATISTIC_ID=session logical reads\nCLASS=1\n"
				+ "VALUE=400\nEND\nSTATISTIC_NUM=12\nSTATISTIC_ID=CPU used by this session\nCLASS=1\nVALUE=21\nEND\n");
		new File(data, "sysstat_2026_12_17_05_00_00.prepared_ok").createNewFile();
		String request = "<root><sql-query><meta-data><job-group><process-id>1</process-id><job-group-id>9001</job-group-id>"
				+ "<job-group-start>2026-12-17 07:00:00</job-group-start></job-group></meta-data><where>"
				+ predicate("TECHNOLOGY", "OR") + predicate("SERVER", "orahost.invalid") + predicate("INSTANCE_NAME", "ORCL")
				+ predicate("INSTANCE_ID", "521") + "</where></sql-query></root>";
		ClientData answer = new ClientRequestor("in-data-load", "localhost", inPort)
				.sendAndReceive(new ClientData(new SAXBuilder().build(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)))));
		String text = new String(answer.getReturnedInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("<Error>0</Error>"));
		try (Statement statement = pmdb.createStatement();
				ResultSet rows = statement.executeQuery("SELECT ORSY_PWII_INSTANCE_ID, ORSY_TIMESTAMP, ORSY_STATISTIC_ID, ORSY_VALUE_SUM "
						+ "FROM PW_ORSY_V_SYSSTAT_H ORDER BY ORSY_STATISTIC_NUM")) {
			assertTrue(rows.next());
			assertEquals(521, rows.getInt(1));
			assertEquals("2026-12-17 05:00:00.0", rows.getTimestamp(2).toString());
			assertEquals("session logical reads", rows.getString(3));
			assertEquals(400, rows.getDouble(4), 0);
			assertTrue(rows.next());
			assertEquals("CPU used by this session", rows.getString(3));
			assertFalse(rows.next());
		}
	}

	private static String predicate(String column, String value) {
		return "<predicate><first-arg><column name=\"" + column + "\"/></first-arg><second-arg><data>" + value + "</data></second-arg></predicate>";
	}
}

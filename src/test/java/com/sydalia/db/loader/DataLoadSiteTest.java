package com.sydalia.db.loader;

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

import java.io.ByteArrayInputStream;
import java.io.File;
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
 * The Oracle focal point's load (or-data-load) on the sample instance ORCL of db/db_sample.sql, through the focal
 * point's listener on a copy of the site: the site's load configuration (products/oracle/conf/load_config.xml) reads
 * the instance's prepared system statistics files and loads their records into the warehouse, with the file's
 * timestamp and the instance's warehouse id.
 */
public class DataLoadSiteTest {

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
		replace(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml", "hsql://localhost:19002/pmdb", "mem:data-load-pmdb");
		replace(site, "infra/listener/etc/listener_ports.xml", "<OR><port>19021</port></OR>", "<OR><port>0</port></OR>");
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:data-load-pmdb;user=SA", new Properties());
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
		// the loader reads its configuration and prepared files from the working folder, an installation's root
		FileUtils.copyDirectory(new File(site, "products/oracle/conf"), new File("products/oracle/conf"));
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
		FileUtils.deleteQuietly(new File("products/oracle"));
		new File("products").delete();
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	@Test
	public void loadPutsThePreparedStatisticsOfTheInstanceInTheWarehouse() throws Exception {
		File data = new File("products/oracle/fp/orahost.invalid/ORCL/data");
		data.mkdirs();
		Files.write(new File(data, "sysstat_2026_12_17_06_00_00.prepared").toPath(), ("STATISTIC_NUM=9\nSTATISTIC_ID=session logical reads\n"
				+ "CLASS=1\nVALUE=12345.5\nEND\nSTATISTIC_NUM=12\nSTATISTIC_ID=CPU used by this session\nCLASS=1\nVALUE=678\nEND\n")
				.getBytes(StandardCharsets.UTF_8));
		new File(data, "sysstat_2026_12_17_06_00_00.prepared_ok").createNewFile();
		String request = "<root><sql-query><meta-data><job-group><process-id>1</process-id><job-group-id>9001</job-group-id>"
				+ "<job-group-start>2026-12-17 07:00:00</job-group-start></job-group></meta-data><where>"
				+ predicate("TECHNOLOGY", "OR") + predicate("SERVER", "orahost.invalid") + predicate("INSTANCE_NAME", "ORCL")
				+ predicate("INSTANCE_ID", "521") + "</where></sql-query></root>";
		ClientData answer = new ClientRequestor("or-data-load", "localhost", new PortsData().getProductPort("OR"))
				.sendAndReceive(new ClientData(new SAXBuilder().build(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)))));
		String text = new String(answer.getReturnedInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("<Error>0</Error>"));
		try (Statement statement = pmdb.createStatement();
				ResultSet rows = statement.executeQuery("SELECT ORSY_PWII_INSTANCE_ID, ORSY_TIMESTAMP, ORSY_STATISTIC_ID, ORSY_VALUE_SUM "
						+ "FROM PW_ORSY_V_SYSSTAT_H ORDER BY ORSY_STATISTIC_NUM")) {
			assertTrue(rows.next());
			assertEquals(521, rows.getInt(1));
			assertEquals("2026-12-17 06:00:00.0", rows.getTimestamp(2).toString());
			assertEquals("session logical reads", rows.getString(3));
			assertEquals(12345.5, rows.getDouble(4), 0);
			assertTrue(rows.next());
			assertEquals("CPU used by this session", rows.getString(3));
			assertFalse(rows.next());
		}
	}

	private static String predicate(String column, String value) {
		return "<predicate><first-arg><column name=\"" + column + "\"/></first-arg><second-arg><data>" + value + "</data></second-arg></predicate>";
	}
}

package com.sydalia.db2.fp;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.harvester.ServerProperties;

import java.io.File;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DB2 focal point's jobs on the sample instance DB2INST1 of db/db_sample.sql (host db2host.invalid), with the
 * framework's and the warehouse's listeners in process on a copy of the site: the refresh normalizes the instance's
 * cluster name through the warehouse and puts the instance in the warehouse, and the tuner's explain of the
 * cluster's top statements ends at the instance's connection; the harvester takes its files' suffixes from the loader's
 * configuration.
 */
public class FpJobsSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private Connection pmdb;
	private PreciseServer framework;
	private PreciseServer warehouse;
	private int fpPort;

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		int inPort = freePort();
		fpPort = freePort();
		write(new File(site, "infra/listener/etc/listener_ports.xml"), "<listener><ports><IN><port>" + inPort + "</port></IN><PW><port>"
				+ freePort() + "</port></PW><UD><port>" + fpPort + "</port></UD></ports></listener>");
		write(new File(site, "infra/listener/etc/i3fp.xml"), "<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>" + inPort + "</port><is-i3fp>true</is-i3fp></i3fp>");
		File main = new File(site, "products/i3fp/registry/products/infrastructure/main/details.xml");
		write(main, new String(Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8).replace("<port>19001</port>", "<port>" + inPort + "</port>"));
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		write(pools, new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8).replace("hsql://localhost:19002/pmdb", "mem:ud-jobs-pmdb"));
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:ud-jobs-pmdb;user=SA", new Properties());
		run("db/pmdb.sql");
		run("db/pw.sql");
		run("db/db_sample.sql");
		try (Statement statement = pmdb.createStatement()) {
			// this node's server (as the sample's servers) and the framework server's installation, as its first start writes them
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE SELECT 2000, 0, 'localhost', 'localhost', " + inPort + ", '" + site.getAbsolutePath()
					+ "', INSM_FLAVOR, INSM_OS, INSM_VERSION, INSM_CLEAN_VERSION, INSM_MODEL, INSM_CPUS, INSM_CORES, INSM_BITS, INSM_RELAY, INSM_BIND, "
					+ "INSM_CONSUMER, INSM_CONSUME_TARGET, INSM_SSL, INSM_SSL_PORT, INSM_VM, INSM_ENABLED, INSM_MONITORED, INSM_JRE, INSM_DELETED "
					+ "FROM PS_INSM_SERVER_MACHINE WHERE INSM_ID = 501");
			statement.execute("INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_VERSION, INLL_FOCAL_ID, "
					+ "INLL_FOCAL_TID, INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED, INLL_DELETED) VALUES (2001, 2001, 'FP', 'IN', 2000, '9.6.3.000', 2001, 2001, 0, 'T', 'T', 'F')");
		}
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		SiteConfigParms.clearCache();
		CommunicationForI3FP.inI3FP = true;
		System.setProperty("logging.uselocal", "true");
		ConnectionManager.getInstance().forceRelease();
		// the focal point reads its files from the working folder, an installation's root
		FileUtils.copyDirectory(new File(site, "products/db2"), new File("products/db2"));
		framework = new PreciseServer("IN");
		framework.startListeners();
		warehouse = new PreciseServer("PW");
		warehouse.startListeners();
		new FpMain().run();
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
		PreciseServer fp = new PreciseServer("UD");
		fp.attach();
		fp.stopListeners();
		warehouse.stopListeners();
		framework.stopListeners();
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		SiteConfigParms.clearCache();
		CommunicationForI3FP.inI3FP = inI3FP;
		// what the focal point writes in the working folder: its out log, its harvester's cache
		FileUtils.deleteQuietly(new File("products/db2"));
		new File("products").delete();
		new File("product out log").delete();
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	private String send(String service, String request) throws Exception {
		ClientData answer = new ClientRequestor(service, "localhost", fpPort, null)
				.sendAndReceive(new ClientData(new SAXBuilder().build(new StringReader(request))));
		return new String(answer.getReturnedInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void refreshNormalizesTheClusterAndTheTunerEndsAtTheInstancesConnection() throws Exception {
		String refresh = send("ud-update-focalpoint", "<r><mode>INSTALL</mode><source-installation-code>UDCOL</source-installation-code>"
				+ "<source-server-name>db2host.invalid</source-server-name><source-instance-name>DB2INST1</source-instance-name></r>");
		assertTrue(refresh, refresh.contains("+ 100 100"));
		try (Statement statement = pmdb.createStatement();
				ResultSet rows = statement.executeQuery("SELECT UDDA_NORM_CLUSTER_ID FROM PS_UDDA_ACT_INS_DATA, PW_UDCN_CLUSTER_NAMES_N "
						+ "WHERE UDDA_I3_INSTANCE_NAME = 'DB2INST1' AND UDCN_STRING_VALUE = 'SAMPLE' AND UDDA_NORM_CLUSTER_ID = CAST(UDCN_ID AS VARCHAR(50))")) {
			assertTrue(rows.next());
			assertEquals("1", rows.getString(1));
		}

		String explain = send("ud-pw-explain-new", "<r TOP-STATEMENTS=\"10\"><INSTANCE-ID>522</INSTANCE-ID><SID-NAME>DB2INST1</SID-NAME>"
				+ "<HOST-NAME>db2host.invalid</HOST-NAME><CLUSTER-ID>1</CLUSTER-ID></r>");
		assertTrue(explain, explain.contains("<code>999</code>"));
		assertTrue(explain, explain.contains("failed to get connection to DB2INST1-db2host.invalid"));
	}

	@Test
	public void harvesterListsTheInstancesServerWithTheLoadersSuffixes() throws Exception {
		List servers = new FpHarvesterUtil().getServersProperties();
		assertEquals(1, servers.size());
		ServerProperties server = (ServerProperties) servers.get(0);
		assertEquals("db2host.invalid", server.getServerName());
		assertEquals("prepared", server.getProperties().getDataPostfix());
		assertEquals("prepared_ok", server.getProperties().getStampPostfix());
	}
}

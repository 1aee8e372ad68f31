package com.sydalia.sap.I3Components;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.SiteConfigParms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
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
 * The SAP focal point's IVP (IVPManager, no argument: the focal point and loader checks) on a copy of the site with the
 * sample SAP system BW1 (db/sp_sample.sql), the framework's and the warehouse's listeners in process: it reads its
 * queries from products/sap/focalpoint/ivp/pw-queries.xml of the installation it runs in, finds BW1 in the warehouse and
 * among the framework's SAP instances (SAPInstanceList of ps_sp_instance_list.xml), and reports the system's missing
 * definitions, not the general error of a queries file it cannot read nor the systems' inconsistency.
 */
public class IVPManagerSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private Connection pmdb;
	private PreciseServer framework;
	private PreciseServer warehouse;

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		int inPort = freePort();
		write(new File(site, "infra/listener/etc/listener_ports.xml"), "<listener><ports><IN><port>" + inPort + "</port></IN><PW><port>"
				+ freePort() + "</port></PW></ports></listener>");
		write(new File(site, "infra/listener/etc/i3fp.xml"), "<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>" + inPort + "</port><is-i3fp>true</is-i3fp></i3fp>");
		File main = new File(site, "products/i3fp/registry/products/infrastructure/main/details.xml");
		write(main, read(main).replace("<port>19001</port>", "<port>" + inPort + "</port>"));
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		write(pools, read(pools).replace("hsql://localhost:19002/pmdb", "mem:sp-ivp-pmdb"));
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:sp-ivp-pmdb;user=SA", new Properties());
		run("db/pmdb.sql");
		run("db/pw.sql");
		try (Statement statement = pmdb.createStatement()) {
			// this node's server and the framework server's installation, as its first start writes them
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT, INSM_HOME) "
					+ "VALUES (2000, 0, 'localhost', 'localhost', " + inPort + ", '" + site.getAbsolutePath() + "')");
			statement.execute("INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_VERSION, INLL_FOCAL_ID, "
					+ "INLL_FOCAL_TID, INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED, INLL_DELETED) VALUES (2001, 2001, 'FP', 'IN', 2000, '9.6.3.000', 2001, 2001, 0, 'T', 'T', 'F')");
		}
		run("db/sp_sample.sql");
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		SiteConfigParms.clearCache();
		CommunicationForI3FP.inI3FP = true;
		System.setProperty("logging.uselocal", "true");
		ConnectionManager.getInstance().forceRelease();
		// the IVP reads its queries file from the working folder, an installation's root
		FileUtils.copyDirectory(new File(site, "products/sap/focalpoint/ivp"), new File("products/sap/focalpoint/ivp"));
		framework = new PreciseServer("IN");
		framework.startListeners();
		warehouse = new PreciseServer("PW");
		warehouse.startListeners();
	}

	private void run(String script) throws Exception {
		try (Statement statement = pmdb.createStatement()) {
			for (String command : read(new File(script)).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);
		}
	}

	@After
	public void restore() throws Exception {
		warehouse.stopListeners();
		framework.stopListeners();
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		SiteConfigParms.clearCache();
		CommunicationForI3FP.inI3FP = inI3FP;
		FileUtils.deleteQuietly(new File("products/sap"));
		new File("products").delete();
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	@Test
	public void checksTheSampleSystemInBothDatabases() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			IVPManager.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String report = printed.toString("UTF-8");
		assertTrue(report, report.startsWith("+FAIL"));
		assertFalse(report, report.contains("+25500:"));
		assertFalse(report, report.contains("+25509:"));
		assertTrue(report, report.contains("+PARAM 1=application servers\n+PARAM 2=BW1"));
	}
}

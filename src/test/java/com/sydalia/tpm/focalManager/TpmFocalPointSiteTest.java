package com.sydalia.tpm.focalManager;

import static org.junit.Assert.*;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.expert.j2ee.informer.TimeSliceConfigChangeHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The transaction performance focal point's start on a copy of the site with an in-process
 * warehouse holding db/tp_sample.sql: the J2EE part of the start (J2eeController.init) reads the
 * J2EE cluster's instances and its environment's time slice and the SLA definitions through
 * tp_je_predefined_queries.xml and writes them to the cluster's registry; an informer event of a
 * changed time slice is served the same way, and an installation event of an unknown instance is
 * refused.
 */
public class TpmFocalPointSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private Connection pmdb;
	private Connection pw;
	private File site;

	private static Connection database(String url, String... scripts) throws Exception {
		Connection connection = new org.hsqldb.jdbc.JDBCDriver().connect(url + ";user=SA", new Properties());
		for (String script : scripts) {
			String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
			try (Statement statement = connection.createStatement()) {
				for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			}
		}
		return connection;
	}

	@Before
	public void copySite() throws Exception {
		site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:tp-pmdb");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// one database holds the framework's and the warehouse's tables, as the site's does
		pmdb = database("jdbc:hsqldb:mem:tp-pmdb", "db/pmdb.sql", "db/pw.sql");
		pw = pmdb;
		try (Statement statement = pmdb.createStatement()) {
			// this node's server with the framework server's installations, as its first start writes them
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT, INSM_DELETED) "
					+ "VALUES (2000, 0, 'localhost', 'localhost', 19001, 'F')");
			statement.execute("INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_VERSION, "
					+ "INLL_FOCAL_ID, INLL_FOCAL_TID, INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED, INLL_DELETED) "
					+ "VALUES (2001, 2001, 'FP', 'IN', 2000, '9.6.3.000', 2001, 2001, 0, 'T', 'T', 'F'), "
					+ "(2002, 2002, 'MN', 'IN', 2000, '9.6.3.000', 2001, 2001, 0, 'T', 'T', 'F')");
		}
		database("jdbc:hsqldb:mem:tp-pmdb", "db/tp_sample.sql");
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
		ConnectionManager.getInstance().forceRelease();
	}

	@After
	public void restore() throws Exception {
		MainThread.setMainThread(false);
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = inI3FP;
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	private String clusterRegistry() throws Exception {
		return new String(Files.readAllBytes(new File(site, "products/i3fp/registry/clusters/j2ee/shop-cluster/collector.xml").toPath()),
				StandardCharsets.UTF_8);
	}

	/** an informer event as the framework's listener hands it to the handler */
	private static String serve(String event) throws Exception {
		final Document request = new SAXBuilder().build(new StringReader(event));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TimeSliceConfigChangeHandler().serverClassFunction(new ServerClassDataInterface() {
			public String getServiceId() { return "time-slice-change"; }
			public Document getXml() { return request; }
			public InputStream getInputStream() { return null; }
			public void putXml(Document doc) {}
			public OutputStream getOutputStream() { return out; }
			public String getVersion() { return null; }
		});
		return out.toString("UTF-8");
	}

	@Test
	public void startWritesTheClusterSettingsAndServesTimeSliceEvents() throws Exception {
		// the registry is the main framework server's, handled in process
		MainThread.setMainThread(true);
		J2eeController.init();
		String registry = clusterRegistry();
		assertTrue(registry, registry.contains("<agginterval>900</agginterval>"));
		assertTrue(registry, registry.contains("'/shop/checkout'=4000,8000;"));

		try (Statement statement = pw.createStatement()) {
			statement.execute("UPDATE PS_PWLI_STS_LOAD_INFORMATION SET PWLI_SLICE_SIZE = 600 WHERE PWLI_ENV_ID = 2");
		}
		String answer = serve("<request><mode>ENVIRONMENT_SETTINGS</mode><free-parameters><updated-env-list>2</updated-env-list>"
				+ "</free-parameters></request>");
		assertEquals("+PROGRESS\n+100 100\n", answer);
		assertTrue(clusterRegistry().contains("<agginterval>600</agginterval>"));

		try {
			serve("<request><mode>INSTALL</mode><free-parameters><instance-id>999</instance-id></free-parameters></request>");
			fail("an unknown instance was accepted");
		} catch (PssInternalException e) {
			assertEquals("7020064", e.getMessage());
		}
	}
}

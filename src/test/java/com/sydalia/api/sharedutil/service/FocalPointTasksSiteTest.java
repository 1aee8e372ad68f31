package com.sydalia.api.sharedutil.service;

import static org.junit.Assert.*;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.PortsData;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The J2EE and SAP focal points that the service host runs (products/<folder>/focalpoint/config/service.xml),
 * built as its TaskRunner builds them, on a copy of the site with in-process databases: each
 * starts the listener of its code and answers its entries.
 */
public class FocalPointTasksSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private File site;
	private Connection pmdb;
	private Connection pw;
	private ServiceTask task;

	private static Connection database(String name, String... scripts) throws Exception {
		Connection connection = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:" + name + ";user=SA", new Properties());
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
		new File(site, "infra/sentry/agents").mkdirs();
		new File(site, "logs").mkdirs();
		// as the framework server writes it on its first start
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:focals-pmdb");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// one database holds the framework's and the warehouse's tables, as the site's does
		pmdb = database("focals-pmdb", "db/pmdb.sql", "db/pw.sql");
		pw = pmdb;
		try (Statement statement = pw.createStatement()) {
			// the time-slice setting that the J2EE focal point reads at its start (tables of db/pw.sql)
			statement.execute("INSERT INTO PS_PWLI_STS_LOAD_INFORMATION VALUES (0, 300)");
		}
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
		ConnectionManager.getInstance().forceRelease();
		Logger.init();
	}

	@After
	public void restore() throws Exception {
		if (task != null)
			task.shutdown();
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = inI3FP;
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	/** The task of the site's service configuration of a product folder, its paths in the copy. */
	private ServiceTask task(String folder) throws Exception {
		File file = new File(site, "products/" + folder + "/focalpoint/config/service.xml");
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
				.replace(">products/", ">" + site.getAbsolutePath() + "/products/");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		Conf conf = ConfFactory.createXMLConf(file).getConf("task");
		conf.setContext(new HashMap<Object, Configurable>());
		task = (ServiceTask) InstanceFactory.newInstance(conf);
		return task;
	}

	private String request(String service, String product, String body) throws Exception {
		ClientRequestor requestor = new ClientRequestor(service, "localhost", new PortsData().getProductPort(product), null);
		ClientData answer = requestor.sendAndReceive(new ClientData(new SAXBuilder().build(new StringReader(body))));
		return new XMLOutputter().outputString(answer.getReturnedXml().getRootElement());
	}

	@Test
	public void j2eeFocalPointStartsItsListenerAndTellsTheWatchdog() throws Exception {
		task("j2ee");

		assertTrue(new File(site, "infra/sentry/agents/JE_FP.xml").exists());
		assertEquals("<rowsets />", request("je-comm-agent", "JE", "<requests/>"));
	}

	@Test
	public void j2eeFocalPointFindsTheSamplesClusterAndJvms() throws Exception {
		try (Statement statement = pmdb.createStatement()) {
			// this node's server, as the framework server's first start writes it; then the sample
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_PORT) VALUES (2000, 0, 'localhost', 19001)");
		}
		database("focals-pmdb", "db/tp_sample.sql");

		// what the focal point's settings lists show of a cluster, through in_je_predefined_queries.xml
		java.util.List<com.sydalia.j2ee.focalpoint.InstanceUtils.InstanceDetails> jvms =
				com.sydalia.j2ee.focalpoint.InstanceUtils.InstanceRepresentative.getInstancesByClusterID("201");
		assertEquals(2, jvms.size());
		assertEquals("shop-jvm1 localhost shop-cluster", jvms.get(0).getInstanceName() + " " + jvms.get(0).getHostName() + " " + jvms.get(0).getClusterName());
		assertEquals("shop-jvm2", jvms.get(1).getInstanceName());
	}

	/** One web focal point run for both (its collector part's logger is set once a JVM). */
	@Test
	public void webFocalPointsCollectorLoadsTheSamplesWebInstanceSlasAndAppTier() throws Exception {
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_PORT) VALUES (2000, 0, 'localhost', 19001)");
		}
		database("focals-pmdb", "db/tp_sample.sql");
		// the collector part keeps its backups under the working folder's products/www/backup
		boolean products = new File("products").exists();
		try {
			task("www");

			com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager web =
					com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager.getConfManager();
			assertEquals("shop-web", com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager.getConfManagerInstance().instances().getNameByID(203));
			assertEquals("Shop URLs", web.getSLAURLsHandler().getSLARule("/shop/cart").getName());
			assertEquals("Shop pages", web.getSLAPagesHandler().getSLARule("/shop/index.html").getName());
			assertEquals("[Shop(Web)]", web.getApptierEnvSettings().getApptierEnvSet(203).toString());

			// its listener (WW) answers a web collector's get-css (WebConfigurationManager.loadCssPerEnv) for the sample's
			// environment Shop (2) with the time slices of db/tp_sample.sql (PS_PWLI_STS_LOAD_INFORMATION)
			com.sydalia.shared.pw.SliceSizeDataManager.getInstance().refresh(); // read once a JVM, here maybe before the sample
			ClientData answer = new ClientRequestor("ww-collector", "localhost", new PortsData().getProductPort("WW"), null)
					.sendAndReceive(new ClientData(new java.io.ByteArrayInputStream("get-css environmentIds=2".getBytes(StandardCharsets.UTF_8))));
			assertEquals("default=300 2=900", org.apache.commons.io.IOUtils.toString(answer.getReturnedInputStream(), StandardCharsets.UTF_8));
		} finally {
			if (task != null)
				task.shutdown();
			task = null;
			if (!products)
				FileUtils.deleteDirectory(new File("products"));
		}
	}

	@Test
	public void sapFocalPointStartsItsListenerWhenItRuns() throws Exception {
		task("sap").run();

		assertTrue(new File(site, "infra/listener/etc/port_SP.xml").exists());
	}

	/** The error a request to the SAP focal point's listener ends at, with its causes. */
	private static String failure(String service, ClientData input) throws Exception {
		try {
			ClientData answer = new ClientRequestor(service, "localhost", new PortsData().getProductPort("SP"), null).sendAndReceive(input);
			fail(service + " answered " + new java.io.BufferedReader(new java.io.InputStreamReader(answer.getReturnedInputStream())).readLine());
		} catch (Exception e) {
			java.io.StringWriter trace = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(trace));
			return trace.toString();
		}
		return null;
	}

	/**
	 * One SAP focal point run for these and its data request (a listener of the same product started again in this JVM
	 * keeps the port of the earlier one, whose stop found the first server's listeners).
	 */
	@Test
	public void sapFocalPointsBiCheckAndSapBwHandlerRunToTheSystemsConnection() throws Exception {
		try (Statement statement = pmdb.createStatement()) {
			// this node's server, whose warehouse the settings dialog below addresses (/product_n_code/PW/FP)
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_PORT) VALUES (2000, 0, 'localhost', 19001)");
		}
		database("focals-pmdb", "db/sp_sample.sql");
		// the data request's warehouse queries: the warehouse's pw-data-retrieve handler (QueriesHandler) run in this process
		File config = new File(site, "products/sap/focalpoint/config/focalpoint-config.xml");
		String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)
				.replace("</focalpoint-config>", "<remote-execution>false</remote-execution></focalpoint-config>");
		Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
		task("sap").run();

		// the CCMS monitors of BW1: the registry's ccmsConfigFile names no central system, so BW1's own logon is used
		String ccms = failure("sp-bi-request", new ClientData(new SAXBuilder().build(new StringReader(
				"<request><GetCCMSMonitorsHandler><INSTANCE_ID>621</INSTANCE_ID></GetCCMSMonitorsHandler></request>"))));
		assertTrue(ccms, ccms.contains("BI system is down.") && ccms.contains("saphost.invalid system number 00"));

		// the settings dialog disabled-instances takes BW1 out of monitoring, through the warehouse's listener
		com.sydalia.shared.util.communication.PreciseServer warehouse = new com.sydalia.shared.util.communication.PreciseServer("PW");
		warehouse.startListeners();
		try {
			String dialog = "<requests><request><settings-dlg screen=\"disabled-instances\" operation=\"add\"><main><add>"
					+ "<INSTANCE_ID>621</INSTANCE_ID></add></main></settings-dlg></request></requests>";
			String answer = request("sp-settings-dlg", "SP", dialog);
			assertTrue(answer, answer.contains("<affected-rows>1</affected-rows>"));
			// read back: the dialog's get fetches no rows, and tells that there is one
			answer = request("sp-settings-dlg", "SP", dialog.replace("add", "get"));
			assertTrue(answer, answer.contains("<more-rows>true</more-rows>"));
		} finally {
			warehouse.stopListeners();
		}
		// as MonitorInstanceManager reads it
		try (Statement statement = pw.createStatement()) {
			java.sql.ResultSet disabled = statement.executeQuery("SELECT SPDI_INSTANCE_ID FROM PW_SPDI_DISABLED_INSTANCES");
			assertTrue(disabled.next());
			assertEquals(621, disabled.getInt(1));
			assertFalse(disabled.next());
		}

		// sp-update-focal's check, the six lines of IsBiInstanceChecker: the SAP system cannot be reached here
		String error = failure("sp-is-bi", new ClientData(new java.io.ByteArrayInputStream("BW1\nsaphost.invalid\n00\nSYDALIA\nsapbw\n001\n".getBytes(StandardCharsets.UTF_8))));
		assertTrue(error, error.contains("BI system is down.") && error.contains("RFC_ERROR_COMMUNICATION"));

		// the SAP BW screen's process chain groups of the sample's BW1 (its logon from the registry)
		error = failure("sp-bi-request", new ClientData(new SAXBuilder().build(new StringReader(
				"<request code=\"sp-bi-request\" product=\"SP/FP\"><ProcessChainGroupsHandler><INSTANCE_ID>621</INSTANCE_ID></ProcessChainGroupsHandler></request>"))));
		assertTrue(error, error.contains("BI system is down.") && error.contains("saphost.invalid system number 00"));

		// sp-run-rh as the README sends it: the warehouse resource answers the sample's SAP instance, a request with no resource its error
		String answer = request("sp-run-rh", "SP", "<requests><request id=\"1\"><referral><sphere>SAP</sphere><entity>INSTANCE</entity>"
				+ "<method>LIST</method></referral><columns><column key=\"INSTANCE_NAME\"/><column key=\"SERVER_NAME\"/></columns></request>"
				+ "<request id=\"2\"><referral><sphere>SAP</sphere><entity>INSTANCE</entity><method>NONE</method></referral>"
				+ "<columns><column key=\"INSTANCE_NAME\"/></columns></request></requests>");
		assertTrue(answer, answer.matches("<rowsets><rowset id=\"1\"><row rownum=\"0\" filled=\"false\"><INSTANCE_NAME type=\"\\d+\">BW1</INSTANCE_NAME>"
				+ "<SERVER_NAME type=\"\\d+\">saphost.invalid</SERVER_NAME></row>.*<code>0</code></error></rowset>"
				+ "<rowset><error><code>25114</code><description>No resource is defined for the request's referral.</description></error></rowset></rowsets>"));
	}
}

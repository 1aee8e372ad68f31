package com.sydalia.pulse.pulsefocal.control;

import static org.junit.Assert.*;

import com.sydalia.pulse.pulsefocal.data.DataController;
import com.sydalia.pulse.pulsefocal.data.Query;
import com.sydalia.pulse.pulsefocal.inform.InformController;
import com.sydalia.pulse.pulsefocal.inform.PointsManager;
import com.sydalia.pulse.pulsefocal.logic.InstanceAppCache;
import com.sydalia.pulse.pulsefocal.logic.LogicController;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.pulse.pulsepoint.XmlMessage;
import com.sydalia.pulse.pulsepoint.sampler.JKMNodePUMIP;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The settings that the main sends to the alerts focal point of a node, as the proxy hands them to pu-focal: a
 * customized metric (113) gets its definition, default settings and a heat diagram row on the node of its
 * technology; a thresholds tab change of the node's instance (118) gets the instance's own settings row; two
 * instances connect to alerts and SNMP (7002) and the instance on a server without a sampling point is refused (2137).
 */
public class AlertsFocalPointSettingsSiteTest {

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
				.replace("hsql://localhost:19002/pmdb", "mem:pfs-pmdb");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// one database holds the framework's and the warehouse's tables, as the site's does
		pmdb = database("jdbc:hsqldb:mem:pfs-pmdb", "db/pmdb.sql", "db/pw.sql", "db/pu_sample.sql");
		pw = pmdb;
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
		ConnectionManager.getInstance().forceRelease();
	}

	@After
	public void restore() throws Exception {
		if (LogicController.getReportsHandler() != null)
			LogicController.getReportsHandler().shutdown();
		if (LogicController.getActionManager() != null)
			LogicController.getActionManager().shutdown();
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = inI3FP;
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	/** the request as the framework's listener hands it to the focal point's server class */
	private static String serve(String request) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final String[] answer = {""};
		final byte[] in = request.getBytes(StandardCharsets.UTF_8);
		new FocalController().serverClassFunction(new ServerClassDataInterface() {
			public String getServiceId() { return "pu-focal"; }
			public Document getXml() { throw new IllegalStateException("a stream request"); }
			public InputStream getInputStream() { return new ByteArrayInputStream(in); }
			public void putXml(Document doc) { answer[0] = new org.jdom.output.XMLOutputter().outputString(doc); }
			public OutputStream getOutputStream() { return out; }
			public String getVersion() { return null; }
		});
		return out.toString("UTF-8") + answer[0];
	}

	private String value(String sql) throws Exception {
		try (Statement statement = pmdb.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void settingsFromTheMainChangeTheNode() throws Exception {
		FocalController.rLogger = LogWizard.getLogger("com.sydalia.alerts.focalpoint", "PF", "FP", true);
		new FocalController().initAvailabilityStatus();
		Query.DocQuery = Util.ParsXmlFile(new File(site, "products/pulse/pulsefocal/etc/pulse_queries.xml").getPath());
		DataController dataController = new DataController();
		dataController.initConnectionPool();
		DataController.restartControllCenter();
		dataController.getSampleID();
		InstanceAppCache.getInstance().updateInstanceAppCache();
		new LogicController().init();
		InformController.pointsManager = new PointsManager();
		InformController.pointsManager.refreshPointsMap();
		serve(XmlMessage.initRequest(new JKMNodePUMIP("localhost", "1431", 0, "localhost")));
		String instance = value("SELECT PUND_INSTANCE_ID FROM PS_PUND_NODES WHERE PUND_NODE_ID = 100000000");
		assertNotNull(instance);

		String created = serve("<root name=\"GUI\"><request id=\"113\" key=\"CREATE_NEW_METRIC\" indicator_id=\"30001\" technology_id=\"AM\""
				+ " instance_id=\"**\" is_list=\"false\" reversed_threshold=\"false\" data_source=\"t\"><indicator_name>Ops' load</indicator_name>"
				+ "<explanation>e</explanation><program>p.sh</program></request></root>");
		assertEquals(created, "Ops' load", value("SELECT PUIN_INDICATOR_NAME FROM PS_PUIN_INDICATORS WHERE PUIN_INDICATOR_ID = 30001"));
		assertEquals("2", value("SELECT PUIS_CRITICAL_THRESHOLD FROM PS_PUIS_INDICATOR_SETTINGS WHERE PUIS_INDICATOR_ID = 30001 AND PUIS_INSTANCE_ID = -99"));
		assertEquals("-1", value("SELECT PUAM_ALERT FROM PS_PUAM_ALERT_MATRIX WHERE PUAM_NODE_ID = 100000000 AND PUAM_INDICATOR_ID = 30001"));

		String updated = serve("<root name=\"GUI\"><request id=\"118\" key=\"UPDATE_SETTINGS\" indicator_id=\"88001\" technology_id=\"AM\" instance_id=\""
				+ instance + "\" indicator_type=\"REGULAR\"><tab name=\"thresholds\"><min_value_to_sample>0</min_value_to_sample>"
				+ "<warning_threshold>5</warning_threshold><severe_threshold>9</severe_threshold><include_list></include_list>"
				+ "<exclude_list>a,b</exclude_list></tab></request></root>");
		assertEquals(updated, "9", value("SELECT PUIS_CRITICAL_THRESHOLD FROM PS_PUIS_INDICATOR_SETTINGS WHERE PUIS_INDICATOR_ID = 88001 AND PUIS_INSTANCE_ID = " + instance));
		assertEquals("2", value("SELECT PUIS_CRITICAL_THRESHOLD FROM PS_PUIS_INDICATOR_SETTINGS WHERE PUIS_INDICATOR_ID = 88001 AND PUIS_INSTANCE_ID = -99"));
		// the sampling tab on every instance of the technology: the node's instance gets its own row, the defaults change
		serve("<root name=\"GUI\"><request id=\"118\" key=\"UPDATE_SETTINGS\" indicator_id=\"88002\" technology_id=\"AM\" instance_id=\"**\""
				+ " indicator_type=\"REGULAR\"><tab name=\"sampling\"><is_important>true</is_important><sample_rate>7</sample_rate>"
				+ "<sample_period>14</sample_period><timing_base>1</timing_base><is_enabled>Y</is_enabled><ignore_planned_downtime>N</ignore_planned_downtime></tab></request></root>");
		assertEquals("7", value("SELECT PUIS_SAMPLING_RATE FROM PS_PUIS_INDICATOR_SETTINGS WHERE PUIS_INDICATOR_ID = 88002 AND PUIS_INSTANCE_ID = " + instance));
		assertEquals("2", value("SELECT PUIS_DISPLAY_TYPE FROM PS_PUIS_INDICATOR_SETTINGS WHERE PUIS_INDICATOR_ID = 88002 AND PUIS_INSTANCE_ID = -99"));
		assertEquals("1000", value("SELECT PUIS_WARNING_THRESHOLD FROM PS_PUIS_INDICATOR_SETTINGS WHERE PUIS_INDICATOR_ID = 88002 AND PUIS_INSTANCE_ID = " + instance));

		// two instances of this node's server, which holds the sampling point 1431 of db/pmdb.sql, and one on a server without a point
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT, INSM_DELETED) "
					+ "VALUES (2000, 0, 'localhost', 'localhost', 19001, 'F'), (501, 0, 'orahost.invalid', 'orahost.invalid', 19011, 'F')");
			statement.execute("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID) "
					+ "VALUES (101, 101, 0, 'srv1', 'OS', 2000), (201, 201, 0, 'shop-jvm1', 'JE', 2000), (521, 521, 0, 'ORCL', 'OR', 501)");
		}
		for (String id : new String[] {"101", "201"}) {
			String connected = serve("<root name=\"GUI\"><request id=\"7002\" instance_id=\"" + id + "\" is_alerts=\"true\" is_snmp=\"false\""
					+ " default_mail=\"ops@example.com\"/></root>");
			assertTrue(connected, connected.contains("~137"));
			assertEquals("T", value("SELECT PUIT_ALERTS_CONNECTED FROM PS_PUIT_INSTANCE_SETTINGS WHERE PUIT_INSTANCE_ID = " + id));
			assertEquals("1431", value("SELECT INIC_INLL_ID FROM PS_INIC_INST_CONNECTION WHERE INIC_DELETED = 'F' AND INIC_INCE_ID = " + id));
		}
		String refused = serve("<root name=\"GUI\"><request id=\"7002\" instance_id=\"521\" is_alerts=\"true\" is_snmp=\"false\" default_mail=\"\"/></root>");
		assertTrue(refused, refused.contains("2137"));
		assertNull(value("SELECT INIC_INLL_ID FROM PS_INIC_INST_CONNECTION WHERE INIC_INCE_ID = 521"));
	}
}

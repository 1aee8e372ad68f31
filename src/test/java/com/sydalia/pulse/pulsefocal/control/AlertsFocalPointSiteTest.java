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
 * The alerts focal point on a copy of the site with in-process databases: its controllers start as
 * FocalController.init starts them (without the listener), the i3 Status node of a sampling point
 * initializes through the point's own init request and gets the warehouse metric of
 * db/pu_sample.sql with its thresholds, and a critical sample of that metric is stored and raises
 * the metric's message action; a sample from a point the focal point does not know is refused.
 */
public class AlertsFocalPointSiteTest {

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
				.replace("hsql://localhost:19002/pmdb", "mem:pf-pmdb");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// one database holds the framework's and the warehouse's tables, as the site's does
		pmdb = database("jdbc:hsqldb:mem:pf-pmdb", "db/pmdb.sql", "db/pw.sql", "db/pu_sample.sql");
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
		final byte[] in = request.getBytes(StandardCharsets.UTF_8);
		new FocalController().serverClassFunction(new ServerClassDataInterface() {
			public String getServiceId() { return "pu-focal"; }
			public Document getXml() { throw new IllegalStateException("a stream request"); }
			public InputStream getInputStream() { return new ByteArrayInputStream(in); }
			public void putXml(Document doc) {}
			public OutputStream getOutputStream() { return out; }
			public String getVersion() { return null; }
		});
		return out.toString("UTF-8");
	}

	private static String sample(String installationId, long time) {
		return "<?xml version=\"1.0\" encoding = 'UTF-8'?><message name=\"SAMPLE\" installation_id=\"" + installationId
				+ "\" is_urgent=\"N\"><root name=\"POINT\" is_parent=\"N\"><request id=\"22\" node_id=\"100000000\" instance_id=\"88\""
				+ " indicator_id=\"88001\" sample_reason=\"SCH\" value=\"3.0\" alert=\"2\" is_list=\"N\" total_items=\"0\""
				+ " sample_range_start_time=\"" + (time - 60000) + "\" sample_range_end_time=\"" + time + "\" actual_sample_time=\""
				+ time + "\" is_parent=\"N\"/></root></message>";
	}

	@Test
	public void pointInitializesAndCriticalSampleRaisesItsAction() throws Exception {
		// the focal point's start (FocalController.init), its query file read from the site
		FocalController.rLogger = LogWizard.getLogger("com.sydalia.alerts.focalpoint", "PF", "FP", true);
		new FocalController().initAvailabilityStatus();
		Query.DocQuery = Util.ParsXmlFile(new File(site, "products/pulse/pulsefocal/etc/pulse_queries.xml").getPath());
		DataController dataController = new DataController();
		dataController.initConnectionPool();
		DataController.restartControllCenter();
		dataController.getSampleID();
		InstanceAppCache.getInstance().updateInstanceAppCache();
		// samples go to the database in bulks of at most half a second (the registry's setting)
		Util.reportsHandler_regular_bulk_timeout = 500;
		new LogicController().init();
		InformController.pointsManager = new PointsManager();
		InformController.pointsManager.refreshPointsMap();

		// the sampling point's i3 Status node asks for its metrics
		String init = serve(XmlMessage.initRequest(new JKMNodePUMIP("localhost", "1431", 0, "localhost")));
		assertTrue(init, init.contains("<indicator id=\"88001\">"));
		assertTrue(init, init.contains("<critical_threshold>2</critical_threshold>"));
		assertTrue(init, init.contains("<data_source>PW</data_source>"));

		String answer = serve(sample("1431", System.currentTimeMillis()));
		assertTrue(answer, answer.contains("id=\"5000\""));
		String message = null;
		for (int i = 0; i < 100 && message == null; i++) {
			Thread.sleep(200);
			try (Statement statement = pw.createStatement();
					ResultSet rs = statement.executeQuery("SELECT PUMB_TEXT FROM PS_PUMB_MESSAGE_BOX WHERE PUMB_INDICATOR_ID = 88001")) {
				if (rs.next())
					message = rs.getString(1);
			}
		}
		assertNotNull("no message from the critical sample", message);
		assertTrue(message, message.startsWith("Agent down samples on i3 Status (localhost)"));
		try (Statement statement = pw.createStatement();
				ResultSet rs = statement.executeQuery("SELECT PUAM_ALERT, PUAM_VALUE FROM PS_PUAM_ALERT_MATRIX WHERE PUAM_NODE_ID = 100000000 AND PUAM_INDICATOR_ID = 88001")) {
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			assertEquals(3.0, rs.getDouble(2), 0.0);
		}

		// a sample from a point that the focal point does not know
		String refused = serve(sample("999", System.currentTimeMillis()));
		assertTrue(refused, refused.contains("InformPoint with installationId=999 not found in points map"));
	}
}

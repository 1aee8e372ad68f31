package com.sydalia.pulse.pulsepoint.sampler;

import static org.junit.Assert.*;

import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The alerts sampling point's nodes on a copy of the site with an in-process database: instances that the
 * alerts focal point connects to alerts (in_pu_instances_connections.xml) become the nodes that the sampling
 * point of their server finds at its sync (in_pu_predefined_queries.xml), and a program metric's run takes
 * its time limit from the site's registry.
 */
public class PointNodesSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private Connection pmdb;

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8).replace("hsql://localhost:19002/pmdb", "mem:nodes-pmdb");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:nodes-pmdb;user=SA", new Properties());
		for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"})
			try (Statement statement = pmdb.createStatement()) {
				for (String command : new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8)
						.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			}
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
		ConnectionManager.getInstance().forceRelease();
		try (Statement statement = pmdb.createStatement()) {
			// this node's server, which holds the sampling point 1431 of db/pmdb.sql, and a server without one
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT, INSM_DELETED) "
					+ "VALUES (2000, 0, '" + Util.getMyHostName() + "', '" + Util.getMyHostName() + "', 19001, 'F'), "
					+ "(501, 0, 'orahost.invalid', 'orahost.invalid', 19011, 'F')");
			// an OS instance and a J2EE instance with its collector on this server, an Oracle instance on the other
			statement.execute("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID) "
					+ "VALUES (101, 101, 0, 'srv1', 'OS', 2000), (201, 201, 0, 'shop-jvm1', 'JE', 2000), (521, 521, 0, 'ORCL', 'OR', 501)");
			statement.execute("INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_FOCAL_ID, "
					+ "INLL_INPX_ID) VALUES (1201, 1201, 'JECOL', 'JE', 2000, 1433, 0)");
			statement.execute("INSERT INTO PS_INIC_INST_CONNECTION (INIC_INCE_ID, INIC_INCE_TID, INIC_INLL_ID, INIC_INLL_TID, INIC_INPX_ID) "
					+ "VALUES (201, 201, 1201, 1201, 0)");
		}
	}

	@After
	public void restore() throws Exception {
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = inI3FP;
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	/** a change of an instance's connections, as the alerts focal point's request 7002 asks for it */
	private static void connection(String queryName, String instanceId) throws Exception {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("INSTANCE_ID", instanceId);
		QueriesBuilder qb = new QueriesBuilder("hsql", false);
		qb.addPreDefinedRequest("7002", queryName, null, null, "in_pu_instances_connections.xml", new MetaDataBuilder(), ht, null);
		qb.runRequestInFocal();
	}

	/** the value of a column in each row of a query of the sampling point */
	private static List<String> column(String queryName, String column, String name, String value) throws Exception {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put(name, value);
		Document doc = Util.queryI3InstallationDB(queryName, ht, null);
		assertEquals(queryName, "0", doc.getRootElement().getChild("rowset").getChild("error").getChildText("code"));
		List<String> values = new ArrayList<String>();
		for (Object row : doc.getRootElement().getChild("rowset").getChildren("row"))
			values.add(((Element) row).getChildText(column));
		return values;
	}

	@Test
	public void connectedInstancesBecomeTheNodesOfTheirServersPoint() throws Exception {
		String host = Util.getMyHostName();
		// the Oracle instance's server has no sampling point: the focal point answers 2137 and connects nothing
		assertEquals("[0]", column("GetIsPointConnectedToInstanceServer", "CONNECTED", "INSTANCE_ID", "521").toString());
		assertEquals("[1]", column("GetIsPointConnectedToInstanceServer", "CONNECTED", "INSTANCE_ID", "201").toString());
		assertEquals("[0]", column("IsSmallPoint", "ROWS_COUNT", "SERVER_MACHINE_NAME", host).toString());

		connection("ConnectInstanceToAlerts", "101");
		connection("ConnectInstanceToAlerts", "201");
		connection("ConnectInstanceToAlerts", "201");
		assertEquals("[1]", column("GetIsAlertsConnectedToInstance", "CONNECTED", "INSTANCE_ID", "201").toString());
		assertEquals("[2]", column("IsSmallPoint", "ROWS_COUNT", "SERVER_MACHINE_NAME", host).toString());
		// the J2EE collector is a regular node of the J2EE instance, the OS instance an OS node
		assertEquals("[1201]", column("PulsePointInit", "INSTALLATION_ID", "SERVER_MACHINE_NAME", host).toString());
		assertEquals("[201]", column("PulsePointInit", "INSTANCE_ID", "SERVER_MACHINE_NAME", host).toString());
		assertEquals("[JECOL]", column("PulsePointInit", "INSTALLATION_CODE", "SERVER_MACHINE_NAME", host).toString());
		assertEquals("[101]", column("GetOSInstances", "INSTANCE_ID", "SERVER_MACHINE_NAME", host).toString());
		assertEquals("[]", column("PulsePointInit", "INSTALLATION_ID", "SERVER_MACHINE_NAME", "orahost.invalid").toString());

		connection("DisconnectInstanceFromAlerts", "201");
		assertEquals("[0]", column("GetIsAlertsConnectedToInstance", "CONNECTED", "INSTANCE_ID", "201").toString());
		assertEquals("[]", column("PulsePointInit", "INSTALLATION_ID", "SERVER_MACHINE_NAME", host).toString());
	}

	@Test
	public void programMetricsRunWithTheRegistrysTimeLimit() throws Exception {
		// as Indicator.getTimeout reads it before it runs a program or script metric
		assertEquals(300000L, QuickRegistry.getValueLong(Indicator.TIMEOUT_REGISTRY));
	}
}

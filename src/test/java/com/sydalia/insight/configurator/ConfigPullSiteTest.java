package com.sydalia.insight.configurator;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The configuration pull's look-ups through the site's ps_is_predefined_queries.xml, over a copy of the
 * site whose database is an in-process one (db/pmdb.sql, db/pw.sql): the Insight hosts (a server with
 * Insight's OS agent) and the instances that the agent of one host serves, with their cfg technology.
 */
public class ConfigPullSiteTest {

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
				.replace("hsql://localhost:19002/pmdb", "mem:is-config-pull");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		db = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:is-config-pull;user=SA", new Properties());
		try (Statement statement = db.createStatement()) {
			for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"}) {
				String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
				for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			}
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_NAME, INSM_PORT) VALUES (7, 'hostA', 19011)");
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_NAME, INSM_PORT) VALUES (8, 'hostB', 19012)");
			statement.execute("INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID) VALUES (70, 'ISOS', 'IS', 7)");
			statement.execute("INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_NAME) VALUES (4, 'Hosts')");
			statement.execute("INSERT INTO PS_INAP_APP_TIER (INAP_ID, INAP_NAME, INAP_INEN_ID, INAP_INTE_CODE) VALUES (41, 'OS', 4, 'OS')");
			for (int id = 701; id <= 702; id++) {
				statement.execute("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID) VALUES (" + id + ", 'os" + id + "', 'OS', 7)");
				statement.execute("INSERT INTO PS_INIC_INST_CONNECTION (INIC_INCE_ID, INIC_INLL_ID) VALUES (" + id + ", 70)");
				statement.execute("INSERT INTO PS_INII_INSTANCE_APPTIER (INII_INCE_ID, INII_INAP_ID) VALUES (" + id + ", 41)");
			}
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

	@Test
	public void theHostOfInsightsAgentIsListedWithTheInstancesItServes() throws Exception {
		List hosts = new JConfigurator().getHostNameList(new String[0]);
		assertEquals(1, hosts.size());
		JConfigHost host = (JConfigHost) hosts.get(0);
		assertEquals("hostA", host.getHostName());
		assertEquals(7, host.getHostId());

		List instances = JConfigInstance.getHostInstances(host);
		assertEquals(2, instances.size());
		JConfigInstance first = (JConfigInstance) instances.get(0);
		assertEquals("os701", first.getInstanceName());
		assertEquals("os", first.getTechnology());
		assertEquals("hostA", first.getHostName());
	}
}

package com.sydalia.pulse.pulsepoint;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The alerts sampling point's joins to the framework at its start, on a copy of the site with an
 * in-process framework database: it finds its own installation and the server of the alerts focal
 * point through the site's predefined queries.
 */
public class InformPointSiteTest {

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
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8).replace("hsql://localhost:19002/pmdb", "mem:point-pmdb");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:point-pmdb;user=SA", new Properties());
		String sql = new String(Files.readAllBytes(new File("db/pmdb.sql").toPath()), StandardCharsets.UTF_8);
		try (Statement statement = pmdb.createStatement()) {
			for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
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
			// this node's server, as the framework server's first start writes it
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_DELETED) "
					+ "VALUES (2000, 0, '" + Util.getMyHostName() + "', '" + Util.getMyHostName() + "', 'F')");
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

	@Test
	public void pointFindsItsInstallationAndTheFocalPointServer() throws Exception {
		assertTrue(Util.loadPointInstallationId());
		assertEquals("1431", Util.getPointInstallationId());
		assertTrue(Util.checkMainInformPoint());
	}

	@Test
	public void theSamplesLeaveOneSamplingPointOnItsServer() throws Exception {
		// the warehouse's tables and db/pw_sample.sql, whose installations join the site's on this node's server
		for (String script : new String[] {"db/pw.sql", "db/pw_sample.sql"})
			try (Statement statement = pmdb.createStatement()) {
				for (String command : new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8)
						.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			}
		Hashtable<String, String> server = new Hashtable<>();
		server.put("SERVER_MACHINE_NAME", Util.getMyHostName());
		assertEquals(1, Util.queryI3InstallationDB("GetKMInstallationId", server, Util.HSQL_DATABASE).getRootElement()
				.getChild("rowset").getChildren("row").size());
	}
}

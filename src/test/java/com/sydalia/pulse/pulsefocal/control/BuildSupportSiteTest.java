package com.sydalia.pulse.pulsefocal.control;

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
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The alerts support report (BuildSupport) on a copy of the site with an in-process database: it finds the
 * servers of the sampling points, the nodes each one samples, and the products' and technologies' names
 * through the site's predefined queries.
 */
public class BuildSupportSiteTest {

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
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8).replace("hsql://localhost:19002/pmdb", "mem:support-pmdb");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:support-pmdb;user=SA", new Properties());
		try (Statement statement = pmdb.createStatement()) {
			for (String command : new String(Files.readAllBytes(new File("db/pmdb.sql").toPath()), StandardCharsets.UTF_8)
					.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);
			// the sampling point 1431 of db/pmdb.sql on its server, and a J2EE instance there, connected to it and to its collector
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_PORT) VALUES (2000, 0, 'pointhost', 19001)");
			statement.execute("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID) "
					+ "VALUES (201, 201, 0, 'shop-jvm1', 'JE', 2000)");
			statement.execute("INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_FOCAL_ID, "
					+ "INLL_INPX_ID) VALUES (1201, 1201, 'JECOL', 'JE', 2000, 1433, 0)");
			statement.execute("INSERT INTO PS_INIC_INST_CONNECTION (INIC_INCE_ID, INIC_INCE_TID, INIC_INLL_ID, INIC_INLL_TID, INIC_INPX_ID) "
					+ "VALUES (201, 201, 1201, 1201, 0), (201, 201, 1431, 1431, 0)");
		}
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
		ConnectionManager.getInstance().forceRelease();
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
	public void reportFindsThePointsAndTheirNodes() throws Exception {
		BuildSupportPoints points = new BuildSupportPoints();
		points.load();
		assertEquals(Arrays.asList("pointhost"), points.getInformPointsHostsList());
		assertEquals("pointhost", points.getNodePoint("1201"));
		assertEquals("j2ee", points.getProductName("JE"));
		assertEquals("JE", points.getTechnologyName("JE"));
	}
}

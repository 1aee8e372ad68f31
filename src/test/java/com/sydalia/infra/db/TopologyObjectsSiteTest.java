package com.sydalia.infra.db;

import static org.junit.Assert.*;

import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

import java.io.File;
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
 * Environments, tiers and instances written and read back through the site's queries, on a copy
 * of the site with an in-process framework database.
 */
public class TopologyObjectsSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private boolean inMain;
	private Connection pmdb;

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8).replace("hsql://localhost:19002/pmdb", "mem:topology-pmdb");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:topology-pmdb;user=SA", new Properties());
		String sql = new String(Files.readAllBytes(new File("db/pmdb.sql").toPath()), StandardCharsets.UTF_8);
		try (Statement statement = pmdb.createStatement()) {
			for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE VALUES (300, 0, 'srv1', 'srv1', 19001, '/opt', 'Unix', 'Linux', '5.10', '5.10', "
					+ "'x86', 2, 4, 64, 'F', 'F', 'F', NULL, 'F', 0, 'F', 'T', 'T', 'T', 'F')");
		}
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		inMain = CommunicationForI3FP.inMain;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
		// the product registry loads on the main pool
		CommunicationForI3FP.inMain = true;
		ConnectionManager.getInstance().forceRelease();
	}

	@After
	public void restore() throws Exception {
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = inI3FP;
		CommunicationForI3FP.inMain = inMain;
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	private DbInstance addInstance(String name, boolean monitored) throws Exception {
		DbInstance instance = new DbInstance();
		instance.setProxy(new DbProxy(0, false));
		instance.setTranslatedId(instance.getId());
		instance.setName(name);
		instance.setTechnologyCode(RegisteredProducts.getInstance().produceTechnology("OR"));
		instance.setServer(new DbServer(300, false));
		instance.setEnabled(true);
		instance.setMonitored(monitored);
		instance.setCriticality(20);
		instance.add();
		return instance;
	}

	@Test
	public void instanceOfATierIsListedWithItsServerAndEnvironment() throws Exception {
		DbEnvironment environment = new DbEnvironment();
		environment.setProxy(new DbProxy(0, false));
		environment.setTranslatedId(environment.getId());
		environment.setName("Prod");
		environment.add();
		DbAppTier tier = new DbAppTier();
		tier.setProxy(new DbProxy(0, false));
		tier.setTranslatedId(tier.getId());
		tier.setName("Database");
		tier.setEnvironment(environment);
		tier.setTechnology(RegisteredProducts.getInstance().produceTechnology("OR"));
		tier.setTechnologyType(new DbTechnologyType("DB", false));
		tier.setApplicationCode(null);
		tier.add();
		DbInstance instance = addInstance("ORCL", true);
		new DbInstanceAppTier(instance, tier, true).add();

		DbInstanceAppTiers links = DbInstanceAppTiers.loadByEnvironment(environment);

		assertEquals(1, links.size());
		assertEquals("ORCL", links.getFirst().getInstance().getName());
		assertEquals("srv1", links.getFirst().getInstance().getServer().getName());
		assertEquals("Prod", links.getFirst().getAppTier().getEnvironment().getName());
		assertEquals(1, links.getFirst().getAppTier().getTechnologyType().getOrder());
	}

	@Test
	public void deletedInstanceIsGoneButStillExists() throws Exception {
		DbInstance instance = addInstance("OLD", true);
		instance.delete();

		assertNull(DbInstance.loadById(instance.getId(), false));
		assertTrue(DbInstance.existsIncludingDeleted(instance.getId()));
		assertEquals(0, DbInstances.loadAllOnAllProxies(true).size());
	}

	@Test
	public void dependencyReadsBackItsTranslatedIds() throws Exception {
		DbInstance major = addInstance("APP", true);
		DbInstance minor = addInstance("ORCL", true);
		new DbInstanceDependency(major, minor, 70, 71, new DbProxy(0, false), true).add();

		DbInstanceDependency dependency = DbInstanceDependencies.loadByMajorInstance(major).getFirst();

		assertEquals(70, dependency.getMajorTranslatedId());
		assertEquals(71, dependency.getMinorTranslatedId());
	}

	@Test
	public void unmonitoredInstanceIsListedOnlyWhenAskedFor() throws Exception {
		addInstance("FLOODED", false);

		assertEquals(0, DbInstances.loadAllOnAllProxies(false).size());
		assertEquals(1, DbInstances.loadAllOnAllProxies(true).size());
	}
}

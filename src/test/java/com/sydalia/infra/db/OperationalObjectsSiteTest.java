package com.sydalia.infra.db;

import static org.junit.Assert.*;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.ui.UiMessage;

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
 * Downtime rules and action items written and read back through the site's queries, on a copy of
 * the site with an in-process framework database.
 */
public class OperationalObjectsSiteTest {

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
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8).replace("hsql://localhost:19002/pmdb", "mem:operational-pmdb");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:operational-pmdb;user=SA", new Properties());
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
	public void downtimeRuleKeepsItsEndTimeOrItsLackOfOne() throws Exception {
		long start = 1700000000000L;
		DbDowntimeRule ended = new DbDowntimeRule();
		ended.setInstance(new DbInstance(77, false));
		ended.setComment("backup");
		ended.setStartTime(start);
		ended.setEndTime(start + 3600000L);
		ended.add();
		DbDowntimeRule open = new DbDowntimeRule();
		open.setInstance(new DbInstance(77, false));
		open.setComment("upgrade");
		open.setStartTime(start);
		open.add();

		assertEquals(Long.valueOf(start + 3600000L), DbDowntimeRule.loadById(ended.getId(), true).getEndTime());
		assertNull(DbDowntimeRule.loadById(open.getId(), true).getEndTime());
		assertEquals(2, DbDowntimeRules.loadByInstance(new DbInstance(77, false)).size());
	}

	@Test
	public void actionItemWithoutInstanceIsFoundOnlyWithoutInstance() throws Exception {
		DbInstallation installation = new DbInstallation(1431, false);
		UiMessage resource = new UiMessage(11000, new Parameters());
		DbActionItem item = new DbActionItem();
		item.setInstallation(installation);
		item.setInstance(null);
		item.setCompleted(false);
		item.setOrigin("INSTALL");
		item.setResource(resource);
		item.setParameters(new Parameters());
		item.add();

		assertEquals(item.getId(), DbActionItem.loadByInstallationInstanceAndResource(installation, null, resource, true).getId());
		assertNull(DbActionItem.loadByInstallationInstanceAndResource(installation, new DbInstance(77, false), resource, false));
	}

	@Test
	public void groupFoundByNameKeepsItsEntityAndTechnology() throws Exception {
		DbGroupDefinition group = new DbGroupDefinition();
		group.setName("Batch");
		group.setProxyId(0);
		group.setEntity("I");
		group.setTechnology("OR");
		group.add();

		DbGroupDefinition found = DbGroupDefinition.loadByName("Batch", true);
		assertEquals(group.getId(), found.getId());
		assertEquals("I", found.getEntity());
		assertEquals("OR", found.getTechnology());
	}
}

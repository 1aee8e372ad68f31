package com.sydalia.pulse.mibbuilder;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The alerts MIB builder's read of the alerts database on a copy of the site with an in-process database:
 * the metrics of db/pu_sample.sql in the alert matrix, by environment, technology and instance.
 */
public class MibBuilderSiteTest {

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
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8).replace("hsql://localhost:19002/pmdb", "mem:mib-pmdb");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:mib-pmdb;user=SA", new Properties());
		for (String script : new String[] {"db/pmdb.sql", "db/pw.sql", "db/pu_sample.sql"})
			try (Statement statement = pmdb.createStatement()) {
				for (String command : new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8)
						.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			}
		try (Statement statement = pmdb.createStatement()) {
			// the i3 Status node's two metrics as the focal point keeps them once sampled
			statement.execute("INSERT INTO PS_PUAM_ALERT_MATRIX (PUAM_TECHNOLOGY_ID, PUAM_INSTANCE_ID, PUAM_NODE_ID, PUAM_GROUP_ID, PUAM_INDICATOR_ID, "
					+ "PUAM_ALERT) VALUES ('AM', 88, 100000000, 8, 88002, 0), ('AM', 88, 100000000, 1, 88001, 2)");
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
	public void readsTheMetricsOfEachInstance() throws Exception {
		// the logger that mibbuilder.run sets before it reads the database
		Field logger = mibbuilder.class.getDeclaredField("rLogger");
		logger.setAccessible(true);
		logger.set(null, LogWizard.getLogger("com.sydalia.alerts.mibbuilder", "PF", "FP", true));
		assertTrue(mibbuilder.getDBEntities());
		List<String> rows = new ArrayList<String>();
		for (Object row : mibbuilder.m_xmlDoc.getRootElement().getChild("rowset").getChildren("row")) {
			Element r = (Element) row;
			rows.add(r.getChildText("ENVIRONMENT_ID") + "/" + r.getChildText("TECHNOLOGY_ID") + "/" + r.getChildText("INSTANCE_ID") + "/"
					+ r.getChildText("INDICATOR_ID") + "/" + r.getChildText("IS_LIST") + "/" + r.getChildText("INDICATOR_TYPE"));
		}
		assertEquals("[0/AM/88/88001/N/REGULAR, 0/AM/88/88002/N/REGULAR]", rows.toString());
	}
}

package com.sydalia.pw;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.sitemap.requests.RequestGetSummaryLevel;
import com.sydalia.pw.scheduler.Scheduler;
import com.sydalia.pw.scheduler.SchedulerInstancesManager;
import com.sydalia.pw.summary.SummaryHandler;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.pres.Configuration;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.logger.LogService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The warehouse events that the schema install writes (here the Oracle load), a failed
 * summary run and the site map's summary level, on a copy of the site whose warehouse pool is an
 * in-process database with the tables and events of db/pw.sql, as WarehouseSiteTest sets it up.
 */
public class WarehouseEventsSiteTest {

	private static final File SITE = new File("target/warehouse-events-site");

	private String rootFolder;
	private boolean inI3FP;
	private int loggerMode;
	private Connection pw;

	@Before
	public void copySite() throws Exception {
		File site = SITE.getAbsoluteFile();
		FileUtils.copyDirectory(new File("site"), site);
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:pwevents-pw");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		pw = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:pwevents-pw;user=SA", new Properties());
		try (Statement statement = pw.createStatement()) {
			statement.execute("DROP SCHEMA PUBLIC CASCADE");
		}
		run("db/pmdb.sql");
		run("db/pw.sql");
		execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT) "
				+ "VALUES (2000, 0, 'localhost', 'localhost', 19001)");
		run("db/pw_sample.sql");
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
		System.setProperty("logging.uselocal", "true");
		loggerMode = LogService.loggerMode;
		LogService.loggerMode = LogService.REGULAR_MODE;
		ConnectionManager.getInstance().forceRelease();
		DdmlFilesReader.refresh();
		Configuration.setPresProperties(new File(site, "products/dbms/files/pres.properties").getPath());
		execute("UPDATE PS_PWSE_SCHEDULED_EVENTS SET PWSE_STATUS = 'DISABLED'");
		Scheduler.getInstance("PW").startScheduler();
	}

	@After
	public void restore() throws Exception {
		Scheduler.getInstance().stopScheduler();
		ConnectionManager.getInstance().forceRelease();
		DdmlFilesReader.refresh();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = inI3FP;
		LogService.loggerMode = loggerMode;
		pw.close();
	}

	private void run(String script) throws Exception {
		String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
		for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
			if (command.trim().length() > 0)
				execute(command);
	}

	private void execute(String sql) throws Exception {
		try (Statement statement = pw.createStatement()) {
			statement.execute(sql);
		}
	}

	private int count(String sql) throws Exception {
		try (Statement statement = pw.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			rows.next();
			return rows.getInt(1);
		}
	}

	@Test
	public void aSummaryThatFailsAfterItsInsertSumsTheHourOnceOnItsNextRun() throws Exception {
		// the summary's time stamps cannot be moved on: the run fails after it inserted the hours
		execute("CREATE TRIGGER PWST_FAILS BEFORE UPDATE ON PS_PWST_SUMMARY_TIMESTAMP FOR EACH ROW SIGNAL SQLSTATE '45000'");
		new SummaryHandler(-1, -1, 0, 0, "MINUTES", 2, 5, "SUMMARY", -1).execute();
		execute("DROP TRIGGER PWST_FAILS");

		new SummaryHandler(-1, -1, 0, 0, "MINUTES", 2, 5, "SUMMARY", -1).execute();

		assertEquals(72, count("SELECT COUNT(*) FROM PW_OSSS_SRV_STATISTICS_H"));
	}

	@Test
	public void loadEventFindsTheInstancesOfItsTechnologyWithTheirSchedule() throws Exception {
		execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT) "
				+ "VALUES (941, 0, 'labora.invalid', 'labora.invalid', 19011)");
		execute("INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_FOCAL_ID, INLL_INPX_ID) "
				+ "SELECT 951, 'ORCOL', 'OR', 941, INLL_ID, 0 FROM PS_INLL_INSTALLATION WHERE INLL_INPR_CODE = 'OR' AND INLL_INIT_CODE = 'FP'");
		execute("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_ENABLED) "
				+ "VALUES (961, 'LAB1', 'OR', 941, 'T'), (962, 'LAB2', 'OR', 941, 'T')");
		execute("INSERT INTO PS_INIC_INST_CONNECTION (INIC_INCE_ID, INIC_INLL_ID) VALUES (961, 951), (962, 951)");
		// LAB2 is taken out of the Oracle load (event 1, as the schema install writes it)
		execute("INSERT INTO PS_PWSI_SCHEDULED_INSTANCES VALUES (1, 962, 1, 'F')");

		// what the load event's run asks first (SchedulerImplementation.instanceRequestor)
		Document instances = SchedulerInstancesManager.getInstances("OR", "OR", 1);

		assertEquals(1, SchedulerInstancesManager.getInstanceInterval(instances, 961));
		assertEquals(-1, SchedulerInstancesManager.getInstanceInterval(instances, 962));
		Element lab1 = (Element) instances.getRootElement().getChild("rowset").getChildren("row").get(0);
		assertEquals("LAB1 on labora.invalid, collector 951", lab1.getChildText("INSTANCE_NAME") + " on " + lab1.getChildText("SERVER_NAME")
				+ ", collector " + lab1.getChildText("COLLECTOR_INSTALLATION_ID"));
	}

	@Test
	public void summaryLevelOfAnEnvironmentIsWhatItsInstancesKeep() throws Throwable {
		Element request = new Element("request").addContent(new Element("environment-id").setText("1"));
		Element response = new Element("response");

		new RequestGetSummaryLevel().doWork(request, response);

		// the OS technology's days, weeks and months to keep of each summary level
		Element rowset = response.getChild("rowsets").getChild("rowset");
		assertEquals(5, rowset.getChildren("row").size());
		assertEquals("26", ((Element) rowset.getChildren("row").get(2)).getChildText("TIME_TO_KEEP"));
	}

}

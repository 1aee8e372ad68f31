package com.sydalia.insight.agents.collector;

import static org.junit.Assert.*;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.sts.core.StsUnits;
import com.sydalia.infra.sts.core.collector.StsQueueType;
import com.sydalia.infra.sts.core.i3fp.DeleteManager;
import com.sydalia.infra.sts.core.i3fp.ServersPullTask;
import com.sydalia.infra.sts.requests.RequestPull;
import com.sydalia.insight.agents.collector.configuration.dictionary.LoadDictionary;
import com.sydalia.insight.agents.collector.configuration.dictionary.TableData;
import com.sydalia.insight.agents.collector.outputManager.InsightStsOutputManager;
import com.sydalia.insight.agents.collector.record.InsightCollectorRecord;
import com.sydalia.shared.dbms.jobHistory.CurrentInMemoryJobGroupsHolder;
import com.sydalia.shared.dbms.jobHistory.InMemoryJobGroup;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.nrt.loader.StsLoadServersPullPwProcess;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.hsqldb.server.Server;
import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An OS record of this machine goes the STS way to the warehouse: the collector's STS output (site
 * dictionary of products/insight/host/etc) injects its unit for the listener, which keeps it in its
 * general queue's backup folder when it cannot be reached; the listener's pull request hands the
 * unit to the warehouse's STS load (event 73 of db/pw.sql), which loads it into the server
 * statistics table and marks the slice for the STS summary. The programs read their folders from
 * the working folder, so they run in their own JVM in a copy of the site, over a database server.
 */
public class StsLoadSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The collector's output, the listener's pull and the warehouse's load, in the site's JVM. */
	public static void main(String[] args) throws Throwable {
		CommunicationRootFolder.setRootFolder(new File("").getAbsolutePath());
		CommunicationForI3FP.inI3FP = true;
		AppLogger.setLoggerDefinitions("IS", "ISCOL", "is", true, true, true, null, Constants.COLLECTOR_LOGGER_NAME);
		AppLogger logger = new AppLogger("insight.agents.collector.test");
		TableData table = new LoadDictionary(logger, new File(Constants.ETC_DIR).getAbsolutePath() + File.separator)
				.getSourceTableData("OS_S_ACTION");
		InsightCollectorRecord rec = new InsightCollectorRecord(logger, 3002, 20003002, "1", 0, "IID=3002\nMILISEC=1797098400\n"
				+ "TS=2026-12-12 17:00:00\nNCPU=8\nTPHYMEM=24064\nTVIRMEM=0\nUSRCPU=12.5\nSYSCPU=2.5\nWAITCPU=0.5\nOTHCPU=0.1\nIO=0"
				+ "\nPHYMEM=512\nVIRMEM=0\nPAGING=3\nLOAD=1.5\nPROC=160\nPROCSTART=40\nSWITCH=41249\nMINUTES=1\n", table);
		// on the framework server's node, whose main writes the STS settings of this server in the registry
		MainThread.setMainThread(true);
		InsightStsOutputManager output = new InsightStsOutputManager(table.getTableName(), table.getAllColumnsAsString(), 3002);
		MainThread.setMainThread(false);
		output.run();
		output.addRecord(rec);
		output.flushAll();

		// the warehouse's pull request to this server's listener, as its server pull task sends it
		DeleteManager deleted = DeleteManager.getServerManager("localhost", "IN_SERVERS");
		Element request = new Element("dummy");
		request.addContent(new Element(StsQueueType.QUEUE_TYPE).setText(StsQueueType.GENERAL.getCode()));
		request.addContent(deleted.getDeleteUnitsXml());
		request.addContent(new Element("compress-data").setText("false"));
		RequestPull pull = new RequestPull();
		pull.doWork(request, new Element("response"));

		// the warehouse's STS load event, with its job group
		CurrentInMemoryJobGroupsHolder.setCurrentJobGroup(StsLoadServersPullPwProcess.ALARM_ID,
				(InMemoryJobGroup) JobGroup.produce(StsLoadServersPullPwProcess.ALARM_ID));
		ServersPullTask pullTask = ServersPullTask.getInstanceGeneral();
		new StsUnits("localhost", pullTask).load(pull.getReturnedStream(), deleted, new HashSet<Integer>(Arrays.asList(3002)));
		pullTask.getPoolUnits().waitUntilAllComplete(false);
		System.exit(0);
	}

	@Test
	public void anOsRecordOfThisMachineReachesTheServerStatisticsTableThroughSts() throws Exception {
		String port;
		String listenerPort;
		try (ServerSocket socket = new ServerSocket(0); ServerSocket other = new ServerSocket(0)) {
			port = Integer.toString(socket.getLocalPort());
			listenerPort = Integer.toString(other.getLocalPort());
		}
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		for (String folder : new String[] {"logs", "infra/sts/backup/general"})
			new File(site, folder).mkdirs();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		Files.write(pools.toPath(), new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("19002", port).getBytes(StandardCharsets.UTF_8));
		// no listener answers on this site's port
		File ports = new File(site, "infra/listener/etc/listener_ports.xml");
		Files.write(ports.toPath(), new String(Files.readAllBytes(ports.toPath()), StandardCharsets.UTF_8)
				.replace("19001", listenerPort).getBytes(StandardCharsets.UTF_8));
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>" + listenerPort + "</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));

		Server database = new Server();
		database.setLogWriter(null);
		database.setSilent(true);
		database.setPort(Integer.parseInt(port));
		database.setDatabaseName(0, "pmdb");
		database.setDatabasePath(0, "mem:is-sts-load");
		database.start();
		try (Connection pmdb = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + port + "/pmdb", "SA", "");
				Statement statement = pmdb.createStatement()) {
			for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"})
				for (String command : new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8)
						.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			// this node's server with the framework server's installations, as its first start writes them, then the Insight sample
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT, INSM_DELETED) "
					+ "VALUES (2000, 0, 'localhost', 'localhost', " + listenerPort + ", 'F')");
			statement.execute("INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_VERSION, "
					+ "INLL_FOCAL_ID, INLL_FOCAL_TID, INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED, INLL_DELETED) "
					+ "VALUES (2001, 2001, 'FP', 'IN', 2000, '9.6.3.000', 2001, 2001, 0, 'T', 'T', 'F'), "
					+ "(2002, 2002, 'MN', 'IN', 2000, '9.6.3.000', 2001, 2001, 0, 'T', 'T', 'F')");
			for (String command : new String(Files.readAllBytes(new File("db/is_sample.sql").toPath()), StandardCharsets.UTF_8)
					.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);

			File run = new File(site, "logs/sts-load.run");
			Process focal = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dlogging.uselocal=true",
					"-cp", System.getProperty("java.class.path"), StsLoadSiteTest.class.getName())
					.directory(site).redirectErrorStream(true).redirectOutput(run).start();
			int exit = focal.waitFor();
			assertEquals(new String(Files.readAllBytes(run.toPath()), StandardCharsets.UTF_8), 0, exit);

			try (ResultSet rows = statement.executeQuery("SELECT OSSS_PWII_INSTANCE_ID, OSSS_TIMESTAMP, OSSS_NUM_CPUS, OSSS_USER_CPU_SUM, "
					+ "OSSS_LOAD_SUM, OSSS_SWITCH_SUM FROM PW_OSSS_SRV_STATISTICS_S")) {
				assertTrue(new String(Files.readAllBytes(run.toPath()), StandardCharsets.UTF_8), rows.next());
				assertEquals(3002, rows.getInt(1));
				assertEquals("2026-12-12 17:00:00.0", rows.getTimestamp(2).toString());
				assertEquals(8, rows.getDouble(3), 0);
				assertEquals(12.5, rows.getDouble(4), 0);
				assertEquals(1.5, rows.getDouble(5), 0);
				assertEquals(41249, rows.getDouble(6), 0);
				assertFalse(rows.next());
			}
			try (ResultSet rows = statement.executeQuery("SELECT PWSC_CONTEXT_ID FROM PS_PWSC_STS_SUMMARY_CONTROLLER"
					+ " WHERE PWSC_TABLE_NAME = 'PW_OSSS_SRV_STATISTICS_S'")) {
				assertTrue(rows.next());
				assertEquals(3002, rows.getInt(1));
			}
			statement.execute("SHUTDOWN");
		}
		finally {
			database.stop();
		}
	}
}

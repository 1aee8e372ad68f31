package com.sydalia.insight.agents.collector;

import static org.junit.Assert.*;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.configuration.dictionary.LoadDictionary;
import com.sydalia.insight.agents.collector.configuration.dictionary.TableData;
import com.sydalia.insight.agents.collector.record.InsightCollectorRecord;
import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.LoadClasses;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An OS agent record of this machine's server statistics, read by the collector with the site's
 * dictionary (products/insight/host/etc), reaches the warehouse table through the load class that
 * the warehouse picks for the table and the columns the collector sends (db/pw.sql, in process).
 */
public class OsServerStatisticsSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File site;
	private Connection pw;
	private String rootFolder;
	private boolean inI3FP;

	@Before
	public void warehouse() throws Exception {
		try {
			// the collector's log settings, as StartInsightCollector makes them (once a JVM)
			AppLogger.setLoggerDefinitions("IS", "ISCOL", "is", true, true, true, null, Constants.COLLECTOR_LOGGER_NAME);
		}
		catch (Exception alreadySet) {
		}
		// the warehouse pool of a copy of the site is the in-process database
		site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pw", "mem:is-collector-pw");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// the load classes ask the warehouse's kind of database, which reads the warehouse's error codes
		File errorCodes = new File(site, "products/dbms/files/error_codes/error_codes.xml");
		if (!errorCodes.exists()) {
			errorCodes.getParentFile().mkdirs();
			Files.write(errorCodes.toPath(), "<error-codes/>".getBytes(StandardCharsets.UTF_8));
		}
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationForI3FP.inI3FP = true;
		ConnectionManager.getInstance().forceRelease();
		pw = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:is-collector-pw;user=SA", new Properties());
		String sql = new String(Files.readAllBytes(new File("db/pw.sql").toPath()), StandardCharsets.UTF_8);
		try (Statement statement = pw.createStatement()) {
			for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);
		}
	}

	@After
	public void shutdown() throws Exception {
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationForI3FP.inI3FP = inI3FP;
		try (Statement statement = pw.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	@Test
	public void aRecordOfThisMachineLoadsIntoTheServerStatisticsTable() throws Exception {
		int cpus = Runtime.getRuntime().availableProcessors();
		long memory = Runtime.getRuntime().maxMemory() / (1024 * 1024);
		String record = "IID=3002\nMILISEC=1797098930\nTS=2026-12-12 17:00:00\nNCPU=" + cpus + "\nTPHYMEM=" + memory + "\nTVIRMEM=" + memory
				+ "\nUSRCPU=12.5\nSYSCPU=2.5\nWAITCPU=0.5\nOTHCPU=0.1\nIO=0\nPHYMEM=512\nVIRMEM=0\nPAGING=3\nLOAD=1.5"
				+ "\nPROC=160\nPROCSTART=40\nSWITCH=41249\nMINUTES=1\n";
		AppLogger logger = new AppLogger("insight.agents.collector.test");
		TableData table = new LoadDictionary(logger, new File(site, "products/insight/host/etc").getAbsolutePath() + File.separator)
				.getSourceTableData("OS_S_ACTION");
		InsightCollectorRecord rec = new InsightCollectorRecord(logger, 3002, 20003002, "1", 0, record, table);

		// as the STS output sends the row: the dictionary's columns (the slice's time and the instance first), the record's values
		LoadClassInterface loader = LoadClasses.getSharedLoader(table.getTableName(), table.getAllColumnsAsString());
		try (PreparedStatement insert = pw.prepareStatement(loader.getSqlInsertStatementText(0))) {
			insert.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			insert.setInt(2, 0);
			loader.setParameters(insert, rec.getValuesList());
			insert.executeUpdate();
		}

		try (Statement statement = pw.createStatement();
				ResultSet rows = statement.executeQuery("SELECT OSSS_PWII_INSTANCE_ID, OSSS_NUM_CPUS, OSSS_USER_CPU_SUM, "
						+ "OSSS_PAGING_SUM, OSSS_LOAD_SUM, OSSS_SWITCH_SUM FROM PW_OSSS_SRV_STATISTICS_S")) {
			assertTrue(rows.next());
			assertEquals(3002, rows.getInt(1));
			assertEquals(cpus, rows.getInt(2));
			assertEquals(12.5, rows.getDouble(3), 0);
			assertEquals(3, rows.getLong(4));
			assertEquals(1.5, rows.getDouble(5), 0);
			assertEquals(41249, rows.getLong(6));
			assertFalse(rows.next());
		}
	}

	@Test
	public void columnsWithoutArrayLocationKeepTheirOrder() throws Exception {
		File dir = tmp.newFolder("dict");
		Files.write(new File(dir, "load_web.dat").toPath(), ("#WB_ACTION/PW_WBST_STATISTICS_S/WB/sts\n"
				+ "TS/WBST_TIMESTAMP/timestamp/STRING\nIID/WBST_PWII_INSTANCE_ID/key/INT\nHITS/WBST_HITS_SUM/key/CNT_DOUBLE\n")
				.getBytes(StandardCharsets.UTF_8));
		TableData table = new LoadDictionary(new AppLogger("insight.agents.collector.test"), dir.getAbsolutePath() + File.separator)
				.getSourceTableData("WB_ACTION");
		assertArrayEquals(new String[] { "WBST_TIMESTAMP", "WBST_PWII_INSTANCE_ID", "WBST_HITS_SUM" }, table.getAllColumnsAsString());
	}

	@Test
	public void recordsOfDifferentPagesAreNotSummedTogether() throws Exception {
		File dir = tmp.newFolder("dict");
		Files.write(new File(dir, "load_web.dat").toPath(), ("#WB_ACTION/PW_WBST_STATISTICS_S/WB/sts\n"
				+ "PAGE/WBST_PAGE/Arrlocat=1/STRING\nHITS/WBST_HITS_SUM/Arrlocat=2/CNT_DOUBLE\n").getBytes(StandardCharsets.UTF_8));
		AppLogger logger = new AppLogger("insight.agents.collector.test");
		TableData table = new LoadDictionary(logger, dir.getAbsolutePath() + File.separator).getSourceTableData("WB_ACTION");
		// the two page names have the same String hash code
		InsightCollectorRecord a = new InsightCollectorRecord(logger, 1, 1, "1", 0, "PAGE=Aa\nHITS=1\n", table);
		InsightCollectorRecord b = new InsightCollectorRecord(logger, 1, 1, "1", 0, "PAGE=BB\nHITS=1\n", table);
		assertTrue(a.compareForSummary(b) != 0);
	}
}

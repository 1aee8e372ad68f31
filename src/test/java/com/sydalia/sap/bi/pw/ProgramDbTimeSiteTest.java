package com.sydalia.sap.bi.pw;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.SiteConfigParms;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SAP BW screens' load details (sp-bi-request ProcessPopupHandler), after the SAP system has named a load's programs:
 * on a copy of the site with the sample SAP system BW1 (db/sp_sample.sql) and the framework's listener in process, the
 * database instance named as the system in its environment gives each group of programs its time in the database from
 * the warehouse (OR_GET_PROGRAM_DB_TIME of pssp_bi_predefined_queries.xml for an Oracle database).
 */
public class ProgramDbTimeSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private Connection pmdb;
	private PreciseServer framework;

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		int inPort = freePort();
		write(new File(site, "infra/listener/etc/listener_ports.xml"), "<listener><ports><IN><port>" + inPort + "</port></IN><PW><port>"
				+ freePort() + "</port></PW></ports></listener>");
		write(new File(site, "infra/listener/etc/i3fp.xml"), "<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>" + inPort + "</port><is-i3fp>true</is-i3fp></i3fp>");
		File main = new File(site, "products/i3fp/registry/products/infrastructure/main/details.xml");
		write(main, read(main).replace("<port>19001</port>", "<port>" + inPort + "</port>"));
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		write(pools, read(pools).replace("hsql://localhost:19002/pmdb", "mem:sp-bi-pmdb"));
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:sp-bi-pmdb;user=SA", new Properties());
		run("db/pmdb.sql");
		run("db/pw.sql");
		try (Statement statement = pmdb.createStatement()) {
			// this node's server and the framework server's installation, as its first start writes them
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT, INSM_HOME) "
					+ "VALUES (2000, 0, 'localhost', 'localhost', " + inPort + ", '" + site.getAbsolutePath() + "')");
			statement.execute("INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_VERSION, INLL_FOCAL_ID, "
					+ "INLL_FOCAL_TID, INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED, INLL_DELETED) VALUES (2001, 2001, 'FP', 'IN', 2000, '9.6.3.000', 2001, 2001, 0, 'T', 'T', 'F')");
		}
		run("db/sp_sample.sql");
		try (Statement statement = pmdb.createStatement()) {
			// BW1's Oracle database in the environment SAP, and its programs' time in the hours of a load
			statement.execute("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID) VALUES (651, 651, 0, 'BW1', 'OR', 601)");
			statement.execute("INSERT INTO PS_INII_INSTANCE_APPTIER (INII_INCE_ID, INII_INAP_ID) VALUES (651, 61)");
			statement.execute("INSERT INTO PW_PWII_INSTANCE_ID (PWII_ID, PWII_INSTANCE_ID, PWII_TECHNOLOGY, PWII_SERVER, PWII_INSTANCE_NAME) "
					+ "VALUES (651, 651, 'OR', 'saphost.invalid', 'BW1')");
			statement.execute("INSERT INTO PW_ORAC_ACTIONS_H (ORAC_PWII_INSTANCE_ID, ORAC_TIMESTAMP, ORAC_SHV, ORAC_IN_ORACLE_SUM, ORAC_PROGRAM) "
					+ "VALUES (651, '2026-12-17 05:00:00', 'A1', 12.5, 'GP4711_UPDATE'), (651, '2026-12-17 06:00:00', 'A2', 7.5, 'GP4711_UPDATE'), "
					+ "(651, '2026-12-17 06:00:00', 'A3', 30, 'RSTS_SALES'), (651, '2026-12-17 06:00:00', 'A4', 99, 'OTHER_PROG')");
		}
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		SiteConfigParms.clearCache();
		CommunicationForI3FP.inI3FP = true;
		System.setProperty("logging.uselocal", "true");
		ConnectionManager.getInstance().forceRelease();
		framework = new PreciseServer("IN");
		framework.startListeners();
	}

	private void run(String script) throws Exception {
		try (Statement statement = pmdb.createStatement()) {
			for (String command : read(new File(script)).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);
		}
	}

	@After
	public void restore() throws Exception {
		framework.stopListeners();
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		SiteConfigParms.clearCache();
		CommunicationForI3FP.inI3FP = inI3FP;
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	@Test
	public void sumsEachGroupsProgramsTimeInTheSystemsDatabase() throws Exception {
		com.sydalia.api.sharedutil.utilities.Logger.init("sap.bi");
		Map<String, ProgramsGroup> groups = new LinkedHashMap<String, ProgramsGroup>();
		groups.put("update", new ProgramsGroup("update", new ArrayList<String>(Arrays.asList("GP4711_UPDATE", "O'BRIEN"))));
		groups.put("transfer", new ProgramsGroup("transfer", new ArrayList<String>(Arrays.asList("RSTS_SALES"))));
		new QueryExecutor().getProgramDBTime("BW1", "6", "2026-12-17 04:00:00", "2026-12-17 08:00:00", "T", groups);
		assertEquals(20.0, groups.get("update").getDuration(), 0.001);
		assertEquals("GP4711_UPDATE", groups.get("update").getProgramIdsAsString());
		assertEquals(30.0, groups.get("transfer").getDuration(), 0.001);
	}
}

package com.sydalia.infra.cli;

import static org.junit.Assert.*;

import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.load.Download;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.PreciseServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Command line actions of each family, run as CliScript runs them (ScriptDriverFactory, the user's
 * sign-in, the driver), on a copy of the site inside the main framework server's JVM with
 * in-process databases: the node's server with the main installation, the built-in administrator
 * in a role with full control. One copy and one listener serve every test; each test works on its own
 * rows.
 */
public class CliScriptSiteTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String rootFolder;
	private static boolean inI3FP;
	private static File site;
	private static Connection pmdb;
	private static Connection pw;
	private static PreciseServer listener;
	private static String loginConfig;

	private static Connection database(String name, String script) throws Exception
	{
		Connection connection = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:" + name + ";user=SA", new Properties());
		String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
		try (Statement statement = connection.createStatement())
		{
			for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);
		}
		return connection;
	}

	@BeforeClass
	public static void copySite() throws Exception
	{
		site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		int port;
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		// the framework server's port on this copy: a free one
		for (String file : new String[] {"infra/listener/etc/listener_ports.xml", "products/i3fp/registry/products/infrastructure/main/details.xml"})
		{
			File copy = new File(site, file);
			Files.write(copy.toPath(), new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).replace("19001", "" + port)
					.getBytes(StandardCharsets.UTF_8));
		}
		// the distribution source of the copy (the setting names it relative to the root)
		File settings = new File(site, "products/i3fp/registry/products/infrastructure/setup/settings.xml");
		FileUtils.writeStringToFile(settings, FileUtils.readFileToString(settings, StandardCharsets.UTF_8).replace(
				">distribution<", ">" + new File(site, "distribution").getPath() + "<"), StandardCharsets.UTF_8);
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>" + port + "</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:cli-pmdb").replace("hsql://localhost:19002/pw", "mem:cli-pw");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		pmdb = database("cli-pmdb", "db/pmdb.sql");
		pw = database("cli-pw", "db/pw.sql");
		try (Statement statement = pmdb.createStatement())
		{
			// this node's server with its framework server and the main role, as the first start and the
			// main's attach put them in the database, and the administrator's role
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT, INSM_ENABLED, "
					+ "INSM_MONITORED, INSM_DELETED) VALUES (2000, 0, 'localhost', 'localhost', " + port + ", 'T', 'T', 'F'), "
					+ "(2100, 0, 'server2', 'server2', 19021, 'T', 'T', 'F'), (2101, 0, 'server3', 'server3', 19021, 'T', 'T', 'F'), "
					+ "(2102, 0, 'server4', 'server4', 19021, 'T', 'T', 'F')");
			statement.execute("UPDATE PS_INSM_SERVER_MACHINE SET INSM_FLAVOR = 'Unix', INSM_OS = 'Linux', INSM_VERSION = '6', INSM_BITS = 64, INSM_CPUS = 1, "
					+ "INSM_CORES = 1, INSM_MODEL = 'x86', INSM_HOME = '/opt/site', INSM_CLEAN_VERSION = '9.6.3.000', INSM_BIND = 'F', INSM_CONSUMER = 'F', "
					+ "INSM_RELAY = 'F', INSM_SSL = 'F', INSM_SSL_PORT = 0, INSM_VM = 'F', INSM_JRE = 'T'");
			statement.execute("INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_VERSION, "
					+ "INLL_FOCAL_ID, INLL_FOCAL_TID, INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED, INLL_CREATE_TIME, INLL_UPDATE_TIME, INLL_DELETED) "
					+ "VALUES (2001, 2001, 'FP', 'IN', 2000, '9.6.3.000', 2001, 2001, 0, 'T', 'T', NOW(), NOW(), 'F'), "
					+ "(2002, 2002, 'MN', 'IN', 2000, '9.6.3.000', 2002, 2002, 0, 'T', 'T', NOW(), NOW(), 'F'), "
					+ "(2103, 2103, 'INBA', 'IN', 2100, '9.6.3.000', 2103, 2103, 0, 'T', 'T', NOW(), NOW(), 'F')");
			statement.execute("INSERT INTO PS_INRO_ROLES (INRO_ID, INRO_NAME, INRO_SCOPE) VALUES (2200, 'Precise Manager', 'TECHNOLOGY')");
			statement.execute("INSERT INTO PS_INPE_PERMISSIONS (INPE_ID, INPE_NAME) VALUES (2201, 'ADMINISTRATE')");
			statement.execute("INSERT INTO PS_INOP_OPERATIONS (INOP_ID, INOP_NAME) VALUES (2202, 'FULL_CONTROL')");
			statement.execute("INSERT INTO PS_INRP_ROLES_PERMISSIONS (INRP_INRO_ID, INRP_INPE_ID, INRP_INOP_ID, INRP_RESOURCE_CONTEXT) "
					+ "VALUES (2200, 2201, 2202, '*.*.*.*.*')");
			statement.execute("INSERT INTO PS_INUR_USERS_ROLES (INUR_INUS_ID, INUR_INRO_ID) VALUES (500, 2200)");
			statement.execute("INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_ORIGINAL_ID, INEN_NAME, INEN_INPP_ID, INEN_INCT_CODE, INEN_INPX_ID) "
					+ "VALUES (2300, 2300, 'env1', 1, 'SMT', 0)");
		}
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
		ConnectionManager.getInstance().forceRelease();
		// the sign-in module's configuration in the copy (Login names it relative to the root)
		loginConfig = System.getProperty("java.security.auth.login.config");
		System.setProperty("java.security.auth.login.config", new File(site, "products/i3fp/login/jaas.config").getPath());
		listener = new PreciseServer(CommunicationConsts.PRODUCTCODE_INFRA);
		listener.startListeners();
	}

	@AfterClass
	public static void restore() throws Exception
	{
		listener.stopListeners();
		if (loginConfig == null)
			System.clearProperty("java.security.auth.login.config");
		else
			System.setProperty("java.security.auth.login.config", loginConfig);
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = inI3FP;
		for (Connection connection : new Connection[] {pmdb, pw})
		{
			try (Statement statement = connection.createStatement())
			{
				statement.execute("SHUTDOWN");
			}
		}
	}

	private static void cli(String... arguments) throws Exception
	{
		String[] all = new String[arguments.length + 4];
		System.arraycopy(arguments, 0, all, 0, arguments.length);
		System.arraycopy(new String[] {"-i3-user", "admin", "-i3-clear-password", "admin"}, 0, all, arguments.length, 4);
		CliScript.runCli(all, false);
	}

	private static String pmdbValue(String query) throws Exception
	{
		try (Statement statement = pmdb.createStatement(); ResultSet result = statement.executeQuery(query))
		{
			assertTrue(query, result.next());
			return result.getString(1);
		}
	}

	@Test
	public void registryGetWritesTheSubtree() throws Exception
	{
		File output = new File(tmp.getRoot(), "setup.xml");
		cli("-action", "registry-get", "-registry-path", "/registry/products/infrastructure/setup/settings", "-output-file", output.getPath());
		assertTrue(new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8).contains("<enable-local-server-cli>true"));
	}

	@Test
	public void smartlinkConfigTurnsTheCrossTierLinkOff() throws Exception
	{
		cli("-action", "smartlink-config", "-environment-name", "env1", "-enable", "false");
		assertEquals("NUL", pmdbValue("SELECT INEN_INCT_CODE FROM PS_INEN_ENVIRONMENT WHERE INEN_ID = 2300"));
	}

	@Test
	public void dumpDbWritesTheNodeTables() throws Exception
	{
		File output = new File(tmp.getRoot(), "db.out");
		cli("-action", "dump-db", "-main", "false", "-output-file", output.getPath());
		String dump = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
		assertTrue(dump.contains("===> PS_INSM_SERVER_MACHINE") && dump.contains("server2") && dump.contains("DUMP COMPLETE"));
	}

	@Test
	public void removeServerFromDbDeletesTheServerAndRefusesAnUnknownOne() throws Exception
	{
		cli("-action", "remove-server-from-db", "-server", "server3");
		assertEquals("T", pmdbValue("SELECT INSM_DELETED FROM PS_INSM_SERVER_MACHINE WHERE INSM_ID = 2101"));
		try
		{
			cli("-action", "remove-server-from-db", "-server", "nosuch");
			fail("an unknown server was removed");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("server not found"));
		}
	}

	@Test
	public void renameServerPhysicalNameSetsTheHostName() throws Exception
	{
		cli("-action", "rename-server-physical-name", "-server", "server2", "-server-physical-name", "host2");
		assertEquals("host2", pmdbValue("SELECT INSM_FULL_NAME FROM PS_INSM_SERVER_MACHINE WHERE INSM_ID = 2100"));
	}

	@Test
	public void stsServerSettingsStoresTheSettingForTheServer() throws Exception
	{
		cli("-action", "sts-server-settings", "-server", "server4", "-proxy-alias", "localhost", "-sts-setting-name", "queue-max-size",
				"-sts-setting-value", "1000");
		assertTrue(FileUtils.readFileToString(new File(site, "products/i3fp/registry/products/infrastructure/sts/settings.xml"),
				StandardCharsets.UTF_8).contains("1000"));
	}

	@Test
	public void updateGetServersListsTheServersOfAnUpdateInTheDistribution() throws Exception
	{
		// the site's update 20001 in the distribution source, as i3-update-load leaves it
		File distribution = new File(site, "distribution");
		FileUtils.copyDirectory(new File("site/updates/20001"), new File(distribution, "20001"));
		Download.markUpdateManifestReady(new UpdateId("20001"));

		File servers = new File(tmp.getRoot(), "servers.xml");
		cli("-action", "i3-update-get-servers", "-updates-ids", "20001", "-output-file", servers.getPath());
		String list = FileUtils.readFileToString(servers, StandardCharsets.UTF_8);
		assertTrue(list, list.contains("<name>server2</name>") && list.contains("<updates>20001</updates>"));
	}

	@Test
	public void controlAgentControlsAFocalPointAsAnAgent() throws Exception
	{
		// a focal point runs as a process (its type has one), so the command goes on to the agent's status on its
		// server, whose listener here runs no control script
		try
		{
			cli("-action", "control-agent", "-server", "localhost", "-product", "OR", "-installation", "FP", "-type", "status");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("status failed for agent"));
		}
	}

	@Test
	public void inventoryReportListsTheSapSamplesServer() throws Exception
	{
		// the SAP sample's framework rows (db/sp_sample.sql): BW1 on saphost.invalid, whose app servers the report reads
		// from the registry
		String sample = new String(Files.readAllBytes(new File("db/sp_sample.sql").toPath()), StandardCharsets.UTF_8);
		try (Statement statement = pmdb.createStatement())
		{
			for (String command : sample.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0 && !command.contains("INTO PW_"))
					statement.execute(command);
		}
		File output = new File(tmp.getRoot(), "inventory.xls");
		// the report's template is read from the working folder, an installation's root
		boolean products = new File("products").exists();
		FileUtils.copyDirectory(new File(site, "products/i3fp/inventory"), new File("products/i3fp/inventory"));
		try
		{
			cli("-action", "inventory-report", "-output-file", output.getPath());
		}
		finally
		{
			if (!products)
				FileUtils.deleteDirectory(new File("products"));
		}
		org.apache.poi.hssf.usermodel.HSSFSheet servers = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.FileInputStream(output)).getSheet("Servers");
		String names = "";
		for (org.apache.poi.ss.usermodel.Row row : servers)
			names += row.getCell(0).getStringCellValue() + " ";
		assertTrue(names, names.contains("saphost.invalid "));
	}
}

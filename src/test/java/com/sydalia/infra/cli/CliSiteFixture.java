package com.sydalia.infra.cli;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.PortsData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * A copy of the site in a temporary folder, its framework and warehouse databases in process
 * (db/pmdb.sql, db/pw.sql), the registry read in process as on the framework server, which is the
 * main: the command line's drivers run there in this JVM.
 */
public class CliSiteFixture
{
	private final String m_rootFolder = CommunicationRootFolder.getRootFolder();
	private final boolean m_inI3FP = CommunicationForI3FP.inI3FP;
	/**
	 * Some commands write under the working folder (import-settings' backups in infra/cli2, the
	 * custom alerts' temp folder and user programs); the folders they add there are removed at the
	 * end.
	 */
	private final String[] m_workingFolders = { "infra", "temp", "products" };
	private final boolean[] m_workingFoldersExisted = new boolean[m_workingFolders.length];
	private final Connection m_pmdb;
	private final Connection m_pw;
	private final boolean m_oneDatabase;
	public final File site;

	public CliSiteFixture(File folder) throws Exception
	{
		this(folder, false);
	}

	/**
	 * @param oneDatabase the warehouse in the framework database, as on a main whose framework
	 *            database holds the warehouse (the alerts commands read both through the "pw" pool)
	 */
	public CliSiteFixture(File folder, boolean oneDatabase) throws Exception
	{
		for (int i = 0; i < m_workingFolders.length; i++)
			m_workingFoldersExisted[i] = new File(m_workingFolders[i]).exists();
		m_oneDatabase = oneDatabase;
		site = folder;
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		String name = "cli-" + System.nanoTime();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		write(pools, read(pools).replace("hsql://localhost:19002/pmdb", "mem:" + name + "-pmdb").replace("hsql://localhost:19002/pw", "mem:" + name + (oneDatabase ? "-pmdb" : "-pw")));
		// the framework server's port is 19901 here, which this JVM takes as its own listener's
		for (String path : new String[] { "infra/listener/etc/listener_ports.xml", "products/i3fp/registry/products/infrastructure/main/details.xml" })
			write(new File(site, path), read(new File(site, path)).replace("19001", "19901"));
		write(new File(site, "infra/listener/etc/i3fp.xml"), "<i3fp><address>localhost</address><hash>0</hash><local-machine>localhost</local-machine>"
				+ "<port>19901</port><is-i3fp>true</is-i3fp></i3fp>");
		m_pmdb = load("jdbc:hsqldb:mem:" + name + "-pmdb;user=SA", "db/pmdb.sql");
		m_pw = load("jdbc:hsqldb:mem:" + name + (oneDatabase ? "-pmdb" : "-pw") + ";user=SA", "db/pw.sql");
		// what the framework server's first start puts in: its server, its installation, the main's
		update("INSERT INTO PS_INSM_SERVER_MACHINE VALUES (2000, 0, 'localhost', 'localhost', 19901, '" + site.getAbsolutePath()
				+ "', 'Unix', 'Linux', '6', '9.6.3.000', 'x86', 1, 1, 64, 'F', 'F', 'F', NULL, 'F', 0, 'F', 'T', 'T', 'T', 'F')");
		update("INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_VERSION, INLL_FOCAL_ID, "
				+ "INLL_FOCAL_TID, INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED, INLL_CREATE_TIME, INLL_UPDATE_TIME) VALUES (2001, 2001, 'FP', 'IN', 2000, "
				+ "'9.6.3.000', 2001, 2001, 0, 'T', 'T', CURRENT_TIMESTAMP(0), CURRENT_TIMESTAMP(0)), (2002, 2002, 'MN', 'IN', 2000, '9.6.3.000', 2002, 2002, 0, "
				+ "'T', 'T', CURRENT_TIMESTAMP(0), CURRENT_TIMESTAMP(0))");
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
		ConnectionManager.getInstance().forceRelease();
		PortsData.addProductPort("IN", 19901);
	}

	private static Connection load(String url, String file) throws Exception
	{
		Connection connection = new org.hsqldb.jdbc.JDBCDriver().connect(url, new Properties());
		try (Statement statement = connection.createStatement())
		{
			for (String command : read(new File(file)).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					try
					{
						statement.execute(command);
					}
					catch (java.sql.SQLException e)
					{
						// in one database, the warehouse's copies of framework tables are the framework's own
						if (!e.getMessage().contains("object name already exists"))
							throw e;
					}
		}
		return connection;
	}

	/**
	 * Runs one command line as CliScript does, as the administrator (user 500, named in -i3-user;
	 * the sign-in itself reads its configuration from the working folder); returns what it printed.
	 */
	public String cli(String... arguments) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try
		{
			String[] asAdmin = java.util.Arrays.copyOf(arguments, arguments.length + 2);
			asAdmin[arguments.length] = "-i3-user";
			asAdmin[arguments.length + 1] = "admin";
			CliScript script = new CliScript(asAdmin);
			script.setUserIdForAuthenticationBypass(500);
			script.doWork();
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	public void update(String sql) throws Exception
	{
		try (Statement statement = m_pmdb.createStatement())
		{
			statement.execute(sql);
		}
	}

	/**
	 * The first column of the first row of a query on the framework database, or null.
	 */
	public String pmdb(String sql) throws Exception
	{
		return first(m_pmdb, sql);
	}

	public String pw(String sql) throws Exception
	{
		return first(m_pw, sql);
	}

	private static String first(Connection connection, String sql) throws Exception
	{
		try (Statement statement = connection.createStatement(); ResultSet rows = statement.executeQuery(sql))
		{
			return rows.next() ? rows.getString(1) : null;
		}
	}

	public void close() throws Exception
	{
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(m_rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = m_inI3FP;
		for (int i = 0; i < m_workingFolders.length; i++)
			if (!m_workingFoldersExisted[i])
				FileUtils.deleteDirectory(new File(m_workingFolders[i]));
		for (Connection connection : m_oneDatabase ? new Connection[] { m_pmdb } : new Connection[] { m_pmdb, m_pw })
			try (Statement statement = connection.createStatement())
			{
				statement.execute("SHUTDOWN");
			}
	}

	public static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}

package com.sydalia.infra.i3focalpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.hsqldb.server.Server;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The framework server's start on a copy of the site, as the README runs it: its own JVM in the
 * installation root, the framework database on an HSQLDB server. The server writes its site file,
 * puts its server and installation in the database, takes the main role (main installation,
 * predefined roles) and serves the command line through the main; it stops on its shutdown hook.
 */
public class FrameworkStartTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static int freePort() throws IOException
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	private static String read(File file) throws IOException
	{
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static Process java(File root, String mainClass, String... arguments) throws IOException
	{
		List<String> command = new java.util.ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dlogging.uselocal=true",
				"-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(arguments));
		return new ProcessBuilder(command).directory(root).redirectErrorStream(true)
				.redirectOutput(new File(root, "logs/" + mainClass.substring(mainClass.lastIndexOf('.') + 1) + ".run")).start();
	}

	@Test
	public void serverStartsAsMainOverItsDatabaseServesTheCommandLineAndStopsOnItsHook() throws Exception
	{
		Assume.assumeTrue("the product's commands run through /bin/ksh", new File("/bin/ksh").exists());
		String listenerPort = Integer.toString(freePort());
		String databasePort = Integer.toString(freePort());

		// the site as site.sh lays it out, on free ports
		File root = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), root);
		for (String folder : new String[] {"logs", "products/i3fp/security/etc", "infra/listener/alias", "infra/sentry/agents",
				"infra/sentry/broken", "products/dbms/files/tmp", "products/i3fp/backup", "products/i3fp/main/registry_proxies",
				"products/i3fp/sync/etc", "products/gui/website/webapps/i3/Shared/resource/en/server"})
			new File(root, folder).mkdirs();
		try (Stream<Path> files = Files.walk(root.toPath()))
		{
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator)
			{
				String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
				Files.write(file, text.replace("19001", listenerPort).replace("19002", databasePort).getBytes(StandardCharsets.UTF_8));
			}
		}

		// the framework database, with the tables of the site's scripts
		Server database = new Server();
		database.setPort(Integer.parseInt(databasePort));
		database.setDatabaseName(0, "pmdb");
		database.setDatabasePath(0, "mem:framework-start");
		database.setSilent(true);
		database.setLogWriter(null);
		database.start();
		Process server = null;
		try (Connection pmdb = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + databasePort + "/pmdb", "SA", ""))
		{
			try (Statement statement = pmdb.createStatement())
			{
				for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"})
					for (String command : read(new File(script)).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
						if (command.trim().length() > 0)
							statement.execute(command.replace("19001", listenerPort));
			}

			server = java(root, I3FocalPointMain.class.getName());
			File out = new File(root, "logs/infra.i3fp.out");
			File mainDetails = new File(root, "products/i3fp/registry/products/infrastructure/main/details.xml");
			long end = System.currentTimeMillis() + 240000;
			while (!(read(out).contains(" is up") && read(mainDetails).contains("<main-initialized>true</main-initialized>"))
					&& server.isAlive() && System.currentTimeMillis() < end)
				Thread.sleep(1000);
			assertTrue("started:\n" + read(out), read(out).contains(" is up"));
			assertTrue("main role:\n" + read(mainDetails), read(mainDetails).contains("<main-initialized>true</main-initialized>"));
			assertTrue(read(new File(root, "infra/listener/etc/i3fp.xml")).contains("<port>" + listenerPort + "</port>"));

			try (Statement statement = pmdb.createStatement(); ResultSet rows = statement.executeQuery(
					"SELECT COUNT(*) FROM PS_INLL_INSTALLATION JOIN PS_INSM_SERVER_MACHINE ON INLL_INSM_ID = INSM_ID"
							+ " WHERE INLL_INPR_CODE = 'IN' AND INLL_INIT_CODE IN ('FP', 'MN') AND INLL_DELETED = 'F'"))
			{
				rows.next();
				assertEquals("this server's focal point and main installations", 2, rows.getInt(1));
			}
			try (Statement statement = pmdb.createStatement(); ResultSet rows = statement.executeQuery(
					"SELECT COUNT(*) FROM PS_INRO_ROLES WHERE INRO_DELETED = 'F'"))
			{
				rows.next();
				assertTrue("predefined roles", rows.getInt(1) > 0);
			}

			// the command line, through the running main
			File output = new File(root, "setup-registry.xml");
			Process cli = java(root, "com.sydalia.infra.cli.CliScript", "-action", "registry-get", "-registry-path",
					"/registry/products/infrastructure/setup", "-output-file", output.getPath(), "-i3-user", "admin", "-i3-clear-password", "admin");
			cli.waitFor();
			assertTrue(read(new File(root, "logs/CliScript.run")), read(output).contains("<wait-for-i3fp-timeout>"));
			Process refused = java(root, "com.sydalia.infra.cli.CliScript", "-action", "registry-get", "-registry-path",
					"/registry/products/infrastructure/setup", "-output-file", output.getPath(), "-i3-user", "admin", "-i3-clear-password", "wrong");
			refused.waitFor();
			assertTrue(read(new File(root, "logs/CliScript.run")), read(new File(root, "logs/CliScript.run")).contains("aborted"));

			// the shutdown hook
			server.destroy();
			server.waitFor();
			assertTrue(read(out), read(out).contains("Shutdown hook done"));
		}
		finally
		{
			if (server != null)
				server.destroyForcibly();
			database.shutdown();
		}
	}
}

package com.sydalia.portal.portlets.upgrade;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.hsqldb.server.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The upgrade command as the README runs it: from the bin folder of a copy of the site's web server
 * (site/products/gui/website/tomcat), its conf on the class path, so that java:comp/env/jdbc/LiferayPool
 * comes from conf/jndi.properties. The portal database (db/portal.sql) is served by HSQLDB in this JVM,
 * on a free port that the copy's conf/jndi/jdbc/LiferayPool.properties names.
 */
public class UpgradeMainSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void upgradesThePagesDashboardThroughTheSitesPool() throws Exception {
		File tomcat = tmp.newFolder("tomcat");
		FileUtils.copyDirectory(new File("site/products/gui/website/tomcat"), tomcat);
		new File(tomcat, "bin").mkdirs();
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File pool = new File(tomcat, "conf/jndi/jdbc/LiferayPool.properties");
		String settings = new String(Files.readAllBytes(pool.toPath()), StandardCharsets.UTF_8);
		Files.write(pool.toPath(), settings.replace("localhost:19002/", "localhost:" + port + "/").getBytes(StandardCharsets.UTF_8));

		Server server = new Server();
		server.setLogWriter(null);
		server.setDatabaseName(0, "portal");
		server.setDatabasePath(0, "mem:upgrade-main");
		server.setPort(port);
		server.setSilent(true);
		server.setNoSystemExit(true);
		server.start();
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + port + "/portal", "SA", "");
				Statement s = c.createStatement()) {
			String script = new String(Files.readAllBytes(new File("db/portal.sql").toPath()), StandardCharsets.UTF_8);
			for (String sql : script.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
				if (!sql.trim().isEmpty()) {
					s.execute(sql);
				}
			}

			Process upgrade = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-Dcatalina.home=..", "-cp", "../conf" + File.pathSeparator + System.getProperty("java.class.path"),
					UpgradeMain.class.getName(), "i3v9", "Precise v9", "i3v95", "Precise v9.5")
					.directory(new File(tomcat, "bin")).redirectErrorStream(true).start();
			String output = new String(upgrade.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(output, 0, upgrade.waitFor());
			assertTrue(output, output.contains("Upgrade completed"));

			try (ResultSet rs = s.executeQuery("SELECT preferences FROM PortletPreferences WHERE portletPreferencesId = 10160")) {
				assertTrue(rs.next());
				assertTrue(rs.getString(1), rs.getString(1).contains("<name>_wsName</name><value>i3v95</value>"));
				assertTrue(rs.getString(1), rs.getString(1).contains("<name>dataSource</name><value>Precise v9.5</value>"));
			}
		} finally {
			server.shutdown();
		}
	}
}

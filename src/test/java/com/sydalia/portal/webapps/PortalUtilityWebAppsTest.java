package com.sydalia.portal.webapps;

import static org.junit.Assert.*;

import com.liferay.portal.spring.context.PortalContextLoaderListener;
import com.sydalia.portal.data.utility.Utils;
import com.sydalia.portal.dataExport.ExportServlet;
import com.sydalia.portal.dataImport.ImportListener;
import com.sydalia.portal.dataImport.ImportServlet;
import com.sydalia.portal.upgrade.Upgrade95;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The portal's utility web applications as the site ships them (site/products/gui/website/tomcat):
 * export-utility, import-utility and Upgrade95 over the portal database script (db/portal.sql) in
 * an in-process HSQLDB bound as java:comp/env/jdbc/LiferayPool. The i3v9 adapter that checks the
 * user of the export is a small HTTP server of the test.
 */
public class PortalUtilityWebAppsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final File SITE_TOMCAT = new File("site/products/gui/website/tomcat");
	private static File home;
	private static JDBCDataSource portalDb;
	private static HttpServer adapter;

	@BeforeClass
	public static void setUpSite() throws Exception {
		if (System.getProperty("catalina.home") == null) {
			System.setProperty("catalina.home", tmp.getRoot().getAbsolutePath());
		}
		// Utils fixes its folders when it loads: the web server's folder is wherever they point
		home = new File(Utils.ABS_SERVER_PATH);
		FileUtils.copyDirectory(new File(SITE_TOMCAT, "asd_conf"), new File(home, "asd_conf"));
		FileUtils.copyDirectory(new File(SITE_TOMCAT, "webapps"), new File(home, "webapps"));
		new File(home, "webapps/DBAdapter/WEB-INF/lib").mkdirs();

		adapter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		adapter.createContext("/i3v9", exchange -> {
			byte[] answer = "<response><USER_ID>10130</USER_ID></response>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		adapter.start();
		File adaptersXml = new File(home, "asd_conf/adapters_data/adapters.xml");
		String adapters = new String(Files.readAllBytes(adaptersXml.toPath()), StandardCharsets.UTF_8);
		adapters = adapters.replace("http://localhost:19080/Framework/i3v9", "http://127.0.0.1:" + adapter.getAddress().getPort() + "/i3v9");
		Files.write(adaptersXml.toPath(), adapters.getBytes(StandardCharsets.UTF_8));

		portalDb = new JDBCDataSource();
		portalDb.setUrl("jdbc:hsqldb:mem:portal47");
		portalDb.setUser("SA");
		portalDb.setPassword("");
		try (Connection c = portalDb.getConnection(); Statement s = c.createStatement()) {
			String script = new String(Files.readAllBytes(new File("db/portal.sql").toPath()), StandardCharsets.UTF_8);
			for (String sql : script.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
				if (!sql.trim().isEmpty()) {
					s.execute(sql);
				}
			}
		}
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
		System.setProperty(Context.URL_PKG_PREFIXES, "org.apache.naming");
		InitialContext ic = new InitialContext();
		ic.createSubcontext("java:");
		ic.createSubcontext("java:comp");
		ic.createSubcontext("java:comp/env");
		ic.createSubcontext("java:comp/env/jdbc");
		ic.bind("java:comp/env/jdbc/LiferayPool", portalDb);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		adapter.stop(0);
		new InitialContext().unbind("java:comp/env/jdbc/LiferayPool");
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		System.clearProperty(Context.URL_PKG_PREFIXES);
		try (Connection c = portalDb.getConnection(); Statement s = c.createStatement()) {
			s.execute("SHUTDOWN");
		}
		// the folders lie in the working directory when catalina.home was unset as Utils loaded
		if (!home.isAbsolute()) {
			FileUtils.deleteDirectory(home);
		}
	}

	@Test
	public void exportWritesThePortalTablesToTheZip() throws Exception {
		assertEquals("success", get(new ExportServlet(), "/export", "user", "admin", "password", "secret"));

		try (ZipFile zip = new ZipFile(new File(home, "export/" + Utils.EXPORT_V9_ZIP_FILE_NAME))) {
			ZipEntry groups = zip.getEntry("dbData/group_.sql");
			assertNotNull(groups);
			String rows = new String(zip.getInputStream(groups).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(rows, rows.contains("10140!~space~!10112!~space~!10130!~space~!10001!~space~!10140!~space~!0!~space~!0!~space~!Guest"));
			assertNotNull(zip.getEntry("adapter/adapters.xml"));
		}
	}

	@Test
	public void exportRefusesAnUnknownTable() throws Exception {
		File tables = new File(home, "webapps/export-utility/resources/TablesNames-5.2.3.properties");
		byte[] shipped = Files.readAllBytes(tables.toPath());
		try {
			Files.write(tables.toPath(), "table.1=no_such_table\n".getBytes(StandardCharsets.UTF_8));
			assertEquals("failed", get(new ExportServlet(), "/export", "user", "admin", "password", "secret"));
			String log = new String(Files.readAllBytes(new File(home, "export/export.log").toPath()), StandardCharsets.UTF_8);
			assertTrue(log, log.contains("object not found: NO_SUCH_TABLE"));
		} finally {
			Files.write(tables.toPath(), shipped);
		}
	}

	@Test
	public void importBringsTheExportedCommunityIntoThePortal() throws Exception {
		File zip = new File(home, "import/" + Utils.EXPORT_V22_ZIP_FILE_NAME);
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			entry(out, "adapter/adapters.xml", "<adapters/>");
			// as the 2.2 export writes them: the values of a row joined by the separator
			entry(out, "dbData/group_.sql", row("30", "liferay.com", "", "", "-1", "Ops", "operations", "COMMUNITY_OPEN", "/ops"));
			entry(out, "dbData/resource_.sql", row("40", "liferay.com", "com.liferay.portal.model.Group", "t", "individual", "30"));
		}
		new PortalContextLoaderListener().contextInitialized(null);

		new ImportListener().contextInitialized(null);

		assertEquals("/ops", query("SELECT friendlyURL FROM Group_ WHERE name = 'Ops'"));
		assertFalse(zip.exists());
	}

	@Test
	public void upgrade95PointsTheDashboardsAtTheProxy() throws Exception {
		assertEquals("success", get(new Upgrade95(), "/upgrade", "proxyId", "7"));

		String preferences = query("SELECT preferences FROM PortletPreferences WHERE portletPreferencesId = 10160");
		assertTrue(preferences, preferences.contains("<name>_wsName</name><value>i3v95</value>"));
		assertTrue(preferences, preferences.contains("<name>proxyId</name><value>7</value>"));
	}

	@Test
	public void upgrade95MovesTheDashboardsFromTheOldProxyToTheNew() throws Exception {
		assertEquals("success", get(new Upgrade95(), "/upgrade", "proxyId", "0"));
		assertEquals("success", get(new Upgrade95(), "/upgrade", "proxyIdOld", "0", "proxyIdNew", "7"));

		String preferences = query("SELECT preferences FROM PortletPreferences WHERE portletPreferencesId = 10160");
		assertTrue(preferences, preferences.contains("<name>proxyId</name><value>7</value>"));
	}

	@Test
	public void exportAndAFailedImportTakeTheirLogsAway() throws Exception {
		int appenders = Collections.list(Logger.getRootLogger().getAllAppenders()).size();
		assertEquals("success", get(new ExportServlet(), "/export", "user", "admin", "password", "secret"));
		assertEquals("7532", get(new ImportServlet(), "/import", "user", "admin", "password", "secret"));   // no zip to import
		assertEquals(appenders, Collections.list(Logger.getRootLogger().getAllAppenders()).size());
	}

	private static String get(javax.servlet.http.HttpServlet servlet, String path, String... parameters) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response.getContentAsString();
	}

	private static String query(String sql) throws Exception {
		try (Connection c = portalDb.getConnection(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static String row(String... values) {
		return "$BEGIN_INSERT$\n" + String.join("!~space~!", values) + "!~space~!\n$END_INSERT$\n";
	}

	private static void entry(ZipOutputStream out, String name, String text) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		OutputStream o = out;
		o.write(text.getBytes(StandardCharsets.UTF_8));
		out.closeEntry();
	}
}

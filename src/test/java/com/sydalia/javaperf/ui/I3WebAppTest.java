package com.sydalia.javaperf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.Session;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The /i3 web application of the site (site/products/j2ee/j2ee_ixp/tomcat/webapps/i3) in an
 * embedded Tomcat, its servlets joined by its own web.xml: the screens through the controller,
 * the chart, the error page, and the login filter in front of them all.
 */
public class I3WebAppTest
{
	private static Tomcat tomcat;
	private static Context context;
	private static String base;
	private static String previousTransformerFactory;
	private static Path root;

	@BeforeClass
	public static void startWebApp() throws Exception
	{
		// a copy of the site's Java performance folders and setup file, as the installation root
		root = Files.createTempDirectory("i3-site");
		copy(Paths.get("site/products/j2ee"), root.resolve("products/j2ee"));
		copy(Paths.get("site/infra/setup.xml"), root.resolve("infra/setup.xml"));
		System.setProperty("I3_ROOT_FOLDER", root.toString());
		System.setProperty("indepth.j2ee.home", root.resolve("products/j2ee").toString());
		// as the web server's conf/catalina.properties sets it
		previousTransformerFactory = System.setProperty("javax.xml.transform.TransformerFactory",
				"org.apache.xalan.processor.TransformerFactoryImpl");

		tomcat = new Tomcat();
		tomcat.setBaseDir(root.resolve("tomcat-base").toString());
		tomcat.setPort(0);
		tomcat.enableNaming();
		context = tomcat.addWebapp("/i3", root.resolve("products/j2ee/j2ee_ixp/tomcat/webapps/i3").toString());
		tomcat.start();
		base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/i3/";
	}

	@AfterClass
	public static void stopWebApp() throws Exception
	{
		tomcat.stop();
		tomcat.destroy();
		if (previousTransformerFactory == null)
			System.clearProperty("javax.xml.transform.TransformerFactory");
		else
			System.setProperty("javax.xml.transform.TransformerFactory", previousTransformerFactory);
		try (Stream<Path> paths = Files.walk(root))
		{
			paths.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}

	private static void copy(Path from, Path to) throws Exception
	{
		try (Stream<Path> paths = Files.walk(from))
		{
			for (Path path : (Iterable<Path>) paths::iterator)
			{
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
				{
					Files.createDirectories(target.getParent());
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** The cookies of a user signed in through the login filter and the login page. */
	private static String signedIn() throws Exception
	{
		Session session = context.getManager().createSession(null);
		session.getSession().setAttribute("UserID", "1");
		return "JSESSIONID=" + session.getIdInternal() + "; com.sydalia.javaperf.security.AuthenticationToken=admin";
	}

	private static HttpURLConnection get(String path, String cookies, String language) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (cookies != null)
			connection.setRequestProperty("Cookie", cookies);
		if (language != null)
			connection.setRequestProperty("Accept-Language", language);
		return connection;
	}

	private static byte[] body(HttpURLConnection connection) throws Exception
	{
		try (InputStream in = connection.getInputStream())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	private static String text(HttpURLConnection connection) throws Exception
	{
		return new String(body(connection), StandardCharsets.UTF_8);
	}

	@Test
	public void statusScreenShowsTheStatusThroughTheController() throws Exception
	{
		HttpURLConnection connection = get("ui?screen=status", signedIn(), null);
		assertEquals(200, connection.getResponseCode());
		String page = text(connection);
		assertTrue(page, page.contains("<h2>Status</h2>"));
		assertTrue(page, page.contains("The User Interface has initialized."));
		assertTrue(page, page.contains("chart?screen=status&amp;chart=status"));
	}

	@Test
	public void chartOfTheStatusIsAPngOfItsFigures() throws Exception
	{
		String cookies = signedIn();
		String data = text(get("chart?screen=status&chart=status&option=data", cookies, null));
		assertTrue(data, data.contains("<PointLabel>green</PointLabel>"));
		assertTrue(data, data.matches("(?s).*<YData>[1-9][0-9]*</YData>.*"));

		HttpURLConnection connection = get("chart?screen=status&chart=status&chart_type=bar&width=300&height=200", cookies, null);
		assertTrue(connection.getContentType(), connection.getContentType().startsWith("image/png"));
		BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(body(connection)));
		assertEquals(300, image.getWidth());
		// the bar of the green details is drawn in the first colour of the chart servlet's table
		boolean bar = false;
		for (int x = 0; x < image.getWidth() && !bar; x++)
			for (int y = 0; y < image.getHeight() && !bar; y++)
				bar = (image.getRGB(x, y) & 0xffffff) == 0x3da6e0;
		assertTrue("no bar drawn", bar);
	}

	@Test
	public void chartReadsTheImagePageOnlyFromItsOwnServer() throws Exception
	{
		// a page of this server (another application of its Tomcat) and the same page on another server
		AtomicInteger ownHits = new AtomicInteger();
		Context pages = tomcat.addContext("/pages", root.toString());
		Tomcat.addServlet(pages, "page", new HttpServlet() {
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException
			{
				ownHits.incrementAndGet();
				response.getWriter().write("<chart src=\"chart.png\"/>");
			}
		});
		pages.addServletMappingDecoded("/*", "page");
		AtomicInteger otherHits = new AtomicInteger();
		HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		other.createContext("/", exchange -> {
			otherHits.incrementAndGet();
			byte[] page = "<chart src=\"chart.png\"/>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		other.start();
		try
		{
			String own = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/pages/chart.xml";
			String elsewhere = "http://localhost:" + other.getAddress().getPort() + "/pages/chart.xml";
			for (String page : new String[] { own, elsewhere })
				body(get("chart?getpngurl=" + URLEncoder.encode(page, "UTF-8") + "&getpngxmlattr=src", signedIn(), null));
			assertEquals(1, ownHits.get());
			assertEquals(0, otherHits.get());
		}
		finally
		{
			other.stop(0);
			tomcat.getHost().removeChild(pages);
		}
	}

	@Test
	public void errorPageShowsTheMessageInTheBrowserLanguage() throws Exception
	{
		String english = text(get("error?msgID=xsl_transform_error", signedIn(), null));
		assertTrue(english, english.contains("The data of the screen could not be laid out."));
		// the page's writer takes UTF-8, so the Japanese message is not lost to '?'
		String japanese = text(get("error?msgID=xsl_transform_error", signedIn(), "ja"));
		assertTrue(japanese, japanese.contains("\u753b\u9762\u306e\u30c7\u30fc\u30bf"));
	}

	@Test
	public void loginFilterShowsTheLoginPageAndRefusesAnUncheckedUser() throws Exception
	{
		String page = text(get("ui?screen=status", null, null));
		assertTrue(page, page.contains("name=\"password\""));
		assertTrue(page, page.contains("action=\"/i3/ui?screen=status\""));

		// the framework server that checks users is not running: the user is refused
		HttpURLConnection post = get("ui?screen=status", null, null);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream())
		{
			out.write("loginScreen=true&username=admin&password=wrong&url_redirect=%2Fui%3Fscreen%3Dstatus"
					.getBytes(StandardCharsets.UTF_8));
		}
		String refused = text(post);
		assertTrue(refused, refused.contains("The user name or password is not valid."));
	}

	@Test
	public void dashboardXmlListsTheMetricFactories() throws Exception
	{
		String xml = text(get("dashboardxml?op=listFactories", signedIn(), null));
		assertTrue(xml, xml.contains("<available-factories"));
	}

	@Test
	public void dashboardXmlLocalizesInTheLanguagesOfTheDefaultTexts() throws Exception
	{
		String unsupported = text(get("dashboardxml?op=localize&lang=fr&key=sec", signedIn(), null));
		assertTrue(unsupported, unsupported.matches("(?s).*Supported languages are: (en, ja|ja, en)<.*"));
		String japanese = text(get("dashboardxml?op=localize&lang=ja&key=sec", signedIn(), null));
		assertTrue(japanese, japanese.contains("<localization key=\"sec\">\u79d2</localization>"));
	}

	@Test
	public void linksOfAScreenKeepItsSelection() throws Exception
	{
		// without the framework server the JVM and the environment stay unknown: the time frame alone is kept
		String page = text(get("ui?screen=activity&start_time=100&end_time=200", signedIn(), null));
		assertTrue(page, page.contains("href=\"ui?screen=dashboard&amp;start_time=100&amp;end_time=200\""));
	}

	@Test
	public void statusAndMonitoringConfigurationLinksKeepTheirSelection() throws Exception
	{
		String cookies = signedIn();
		String status = text(get("ui?screen=status&start_time=100&end_time=200", cookies, null));
		assertTrue(status, status.contains("href=\"ui?screen=dashboard&amp;start_time=100&amp;end_time=200\""));
		String config = text(get("ui?screen=monitoring_config&env=2&apptier=21&host=localhost&jvmid=shop-jvm1&start_time=100&end_time=200", cookies, null));
		assertTrue(config, config.contains("href=\"ui?screen=dashboard&amp;host=localhost&amp;jvmid=shop-jvm1&amp;env=2&amp;apptier=21&amp;start_time=100&amp;end_time=200\""));
	}

	@Test
	public void focalPointStatusReportsTheAgentsItCannotFind() throws Exception
	{
		String xml = text(get("fpStatus", signedIn(), null));
		assertTrue(xml, xml.startsWith("<focalPointStatus>"));
		assertTrue(xml, xml.contains("i4j2ee/ArchiveAgent"));
	}
}

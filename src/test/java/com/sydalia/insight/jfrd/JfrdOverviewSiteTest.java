package com.sydalia.insight.jfrd;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An overview data request (query type environment-apptiers) of two OS servers, which JFRD builds from the
 * site's field dictionary (products/insight/FocalPoint/etc/fields*.dat, read from the installation's root
 * folder): its command line runs in a copy of the site whose warehouse is a file database (db/pmdb.sql,
 * db/pw.sql) holding the servers, their app tiers and a few slices of their statistics.
 */
public class JfrdOverviewSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theOverviewAnswersEachAppTierOfTheServers() throws Exception {
		List rows = overviewRows("");
		assertEquals(2, rows.size());
		assertEquals("OS", ((Element) rows.get(0)).getChildText("APPTIER"));
		assertEquals("weba", ((Element) rows.get(0)).getChildText("SERVER"));
		assertEquals("Web servers", ((Element) rows.get(1)).getChildText("APPTIER"));
	}

	@Test
	public void aPredicateComparesTwoFieldsOfTheDictionary() throws Exception {
		// each server's name differs from its app tier's: both servers are answered
		List rows = overviewRows("<predicate><operator>ne</operator><first-arg><column name=\"server\"/></first-arg>"
				+ "<second-arg arg-type=\"column\"><column name=\"apptier\"/></second-arg></predicate>");
		assertEquals(2, rows.size());
		assertEquals("weba", ((Element) rows.get(0)).getChildText("SERVER"));
	}

	/** The rows of the overview of the two servers, with these predicates after the one of their ids. */
	private List overviewRows(String predicates) throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		String url = "file:" + new File(tmp.getRoot(), "db/pmdb").getAbsolutePath();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", url);
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		try (Connection db = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:" + url + ";user=SA", new Properties());
				Statement statement = db.createStatement()) {
			for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"}) {
				String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
				for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			}
			statement.execute("INSERT INTO PS_INAP_APP_TIER (INAP_ID, INAP_NAME, INAP_INEN_ID, INAP_INTE_CODE) VALUES (31, 'OS', 3, 'OS'), (32, 'Web servers', 3, 'OS')");
			statement.execute("INSERT INTO PS_INII_INSTANCE_APPTIER (INII_INCE_ID, INII_INAP_ID) VALUES (3101, 31), (3102, 32)");
			statement.execute("INSERT INTO PW_PWII_INSTANCE_ID (PWII_ID, PWII_INSTANCE_ID, PWII_TECHNOLOGY, PWII_SERVER, PWII_INSTANCE_NAME) "
					+ "VALUES (3101, 3101, 'OS', 'weba', 'web1'), (3102, 3102, 'OS', 'webb', 'web2')");
			statement.execute("INSERT INTO PW_OSSS_SRV_STATISTICS_S (OSSS_TIMESTAMP, OSSS_PWII_INSTANCE_ID, OSSS_NUM_CPUS) VALUES "
					+ "(TIMESTAMP '2026-12-17 07:00:00', 3101, 4), (TIMESTAMP '2026-12-17 07:01:00', 3101, 4), (TIMESTAMP '2026-12-17 07:00:00', 3102, 2)");
			statement.execute("SHUTDOWN");
		}
		File request = tmp.newFile("request.xml");
		Files.write(request.toPath(), ("<data-request><header><time-range from=\"2026-12-17 06:00:00\" to=\"2026-12-17 08:00:00\" "
				+ "sum-level=\"S\"/><top-n>100</top-n></header><user id=\"500\"/><queries><sql-query id=\"overview\" "
				+ "query-type=\"environment-apptiers\"><source><object>OS</object></source><select><column name=\"apptier\"/>"
				+ "<column name=\"server\"/></select><where><predicate><operator>in</operator><first-arg><column name=\"instance_id\"/>"
				+ "</first-arg><second-arg arg-type=\"list\"><data>3101</data><data>3102</data></second-arg></predicate>" + predicates + "</where>"
				+ "</sql-query></queries></data-request>").getBytes(StandardCharsets.UTF_8));
		File answer = tmp.newFile("answer.txt");
		Process jfrd = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), JfrdOverviewSiteTest.class.getName(), "-file", request.getPath(), "-dbtype", "hsql", "-debug", "0")
				.directory(site).redirectErrorStream(true).redirectOutput(answer).start();
		assertEquals(0, jfrd.waitFor());

		text = new String(Files.readAllBytes(answer.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("<rowsets"));
		return new SAXBuilder().build(new StringReader(text.substring(text.indexOf("<rowsets")))).getRootElement()
				.getChild("rowset").getChildren("row");
	}

	/**
	 * JFRD's command line in the framework server's process, as the server runs the request: its
	 * warehouse queries go to the pool of this installation's registry instead of to a running server.
	 */
	public static void main(String[] args) throws Exception {
		com.sydalia.shared.util.communication.CommunicationRootFolder.setRootFolder(new File(".").getAbsolutePath());
		com.sydalia.shared.util.communication.CommunicationForI3FP.inI3FP = true;
		JfrdMain.main(args);
	}
}

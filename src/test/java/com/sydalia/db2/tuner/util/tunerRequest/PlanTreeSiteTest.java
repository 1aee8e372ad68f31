package com.sydalia.db2.tuner.util.tunerRequest;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.SiteConfigParms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DB2 tuner's plan tree (ud-tuner-explain, tuner type PLAN_TREE) on a copy of the site: an explained statement's
 * operators, predicates, objects and optimized text read from the warehouse with the statements of
 * products/db2/files/highlight_prepared_queries.xml, one row an operator with the span its predicate covers in the text.
 */
public class PlanTreeSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private Connection pmdb;

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		Files.write(pools.toPath(), read(pools).replace("hsql://localhost:19002/pmdb", "mem:ud-plan-pmdb").getBytes(StandardCharsets.UTF_8));
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:ud-plan-pmdb;user=SA", new Properties());
		try (Statement statement = pmdb.createStatement()) {
			for (String command : (read(new File("db/pmdb.sql")) + read(new File("db/pw.sql"))).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);
			// a join of two tables explained at 07:00, its join predicate at 78 for 22 characters of the optimized text
			statement.execute("INSERT INTO PW_UDPL_PLANS VALUES (1, 4711, '2026-12-17 07:00:00', 9001)");
			statement.execute("INSERT INTO PW_UDET_EXPLAIN_TEXT VALUES (9001, "
					+ "'SELECT Q1.NAME, Q2.TOTAL FROM SALES.CUSTOMER AS Q1, SALES.ORDERS AS Q2 WHERE (Q1.ID = Q2.CUSTOMER_ID)')");
			statement.execute("INSERT INTO PW_UDPO_PLAN_OPERATORS VALUES (1, 4711, '2026-12-17 07:00:00', 1, 'RETURN', 4, '3'), "
					+ "(1, 4711, '2026-12-17 07:00:00', 2, 'TBSCAN', 1, NULL), (1, 4711, '2026-12-17 07:00:00', 3, 'HSJOIN', 3, '1,2'), "
					+ "(1, 4711, '2026-12-17 07:00:00', 4, 'TBSCAN', 2, NULL)");
			statement.execute("INSERT INTO PW_UDPB_PLAN_OBJECTS VALUES (1, 4711, '2026-12-17 07:00:00', 2, 'TBSCAN', 'SALES', 'CUSTOMER'), "
					+ "(1, 4711, '2026-12-17 07:00:00', 4, 'TBSCAN', 'SALES', 'ORDERS')");
			statement.execute("INSERT INTO PW_UDPP_PLAN_PREDICATES VALUES (1, 4711, '2026-12-17 07:00:00', 3, 'HSJOIN', 1, 'JOIN', 78, 22, '')");
		}
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		SiteConfigParms.clearCache();
		CommunicationForI3FP.inI3FP = true;
		System.setProperty("logging.uselocal", "true");
		ConnectionManager.getInstance().forceRelease();
		// the tuner reads its statements from the working folder, an installation's root
		FileUtils.copyDirectory(new File(site, "products/db2"), new File("products/db2"));
	}

	@After
	public void restore() throws Exception {
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		SiteConfigParms.clearCache();
		CommunicationForI3FP.inI3FP = inI3FP;
		FileUtils.deleteQuietly(new File("products/db2"));
		new File("products").delete();
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	@Test
	public void answersEachOperatorWithItsPredicatesSpan() throws Exception {
		Element tuner = new SAXBuilder().build(new StringReader("<tuner type=\"PLAN_TREE\"><statement-server-parms><cluster-id>1</cluster-id>"
				+ "<statement-hv>4711</statement-hv><explain-time>2026-12-17 07:00:00</explain-time><optimized-hv>9001</optimized-hv>"
				+ "</statement-server-parms></tuner>")).getRootElement();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PlanTreeRequest request = new PlanTreeRequest();
		request.readRequest(tuner, out);
		request.doLogic(null, tuner, out);
		Element rowsets = new SAXBuilder().build(new StringReader(out.toString("UTF-8"))).getRootElement();
		assertEquals(out.toString("UTF-8"), "0", rowsets.getChild("error").getChildText("code"));
		java.util.List rows = rowsets.getChild("rowset").getChildren("row");
		assertEquals(4, rows.size());
		Element join = (Element) rows.get(2);
		assertEquals("HSJOIN", join.getChildText("OP_TYPE"));
		assertEquals("1,2", join.getChildText("SONS_LIST"));
		assertEquals("C4,79,22.", join.getChildText("HIGHLIGHT"));
	}
}

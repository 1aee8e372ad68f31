package com.sydalia.insight.grouping;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The grouping of Insight's OS servers through the site's group dictionary
 * (products/insight/FocalPoint/etc/group-dictionary.xml) and is_grouping_predefined_queries.xml on the
 * pool groupingDialog, requested as PwWrapper requests them, over a copy of the site whose database is an
 * in-process one (db/pmdb.sql, db/pw.sql): two server groups by name rules, and a group of an identifier
 * that the dictionary lacks.
 */
public class GroupingSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection db;
	private String rootFolder;
	private boolean inI3FP;
	private File site;

	@Before
	public void copySite() throws Exception {
		site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:is-grouping");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		db = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:is-grouping;user=SA", new Properties());
		try (Statement statement = db.createStatement()) {
			for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"}) {
				String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
				for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			}
			statement.execute("INSERT INTO PS_INGD_GROUPS_DEFS (INGD_ID, INGD_NAME, INGD_INPX_ID, INGD_ENTITY, INGD_SOURCE) VALUES "
					+ "(1044, 'WebServers', 0, 'S', 'OS'), (1045, 'DbServers', 0, 'S', 'OS'), (1046, 'Typo', 0, 'X', 'OS')");
			statement.execute("INSERT INTO PS_INGR_GROUPS_RULES (INGR_ID, INGR_INGD_ID, INGR_RULE_TYPE, INGR_RULE) VALUES "
					+ "(1, 1044, 1, 'web-host-%'), (2, 1045, 1, 'db-host-%'), (3, 1046, 1, 'nothing')");
		}
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationForI3FP.inI3FP = true;
		ConnectionManager.getInstance().forceRelease();
	}

	@After
	public void restore() throws Exception {
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationForI3FP.inI3FP = inI3FP;
		try (Statement statement = db.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	/** The request of PwWrapper.execPredefinedQuery, run in this JVM as the warehouse's retriever runs it. */
	private List rows(String queryName, Hashtable parameters) throws Exception {
		QueriesBuilder qb = new QueriesBuilder("groupingDialog", true);
		qb.addPreDefinedRequest(queryName, queryName, null, null, "is_grouping_predefined_queries.xml", null, parameters, null);
		Document doc = qb.runRequestInFocal();
		assertEquals(0, PwWrapper.getQueryErrorCode(doc));
		return doc.getRootElement().getChild("rowset").getChildren("row");
	}

	@Test
	public void theServersFieldHasItsGroupTableItsRulesAndTheChangedGroupsThatTheDictionaryKnows() throws Exception {
		GroupingSettings.setDictionary(new File(site, "products/insight/FocalPoint/etc/group-dictionary.xml").getPath());
		Dictionary.Field field = Dictionary.getInstance().getEntry("OS", "S");
		assertEquals("PW_OSSG_SERVER_GROUP", field.grpTable);

		Hashtable table = new Hashtable();
		table.put("table", field.grpTable);
		assertEquals("1", ((Element) rows("IS-table-exists", table).get(0)).getChildText("COUNT"));

		List rules = rows("IS-get-grouping-def", null);
		assertEquals(3, rules.size());
		Element web = (Element) rules.get(0);
		assertEquals("OS", web.getChildText("SOURCE"));
		assertEquals("S", web.getChildText("IDENTIFIER"));
		assertEquals("1044", web.getChildText("GROUPID"));
		assertEquals("WebServers", web.getChildText("GROUP_NAME"));
		assertEquals("web-host-%", web.getChildText("DEFINITION"));
		assertEquals("1", web.getChildText("RULE_ID"));

		// the ids and technologies as GrpRulesChangeEvent.commitTransaction passes them
		Hashtable changed = new Hashtable();
		changed.put("~grp_ids~", "1044,1046");
		changed.put("~grp_techs~", "'OS'");
		List pairs = rows("IS-get-changed-groups", changed);
		assertEquals(2, pairs.size());
		for (Object pair : pairs) {
			Element row = (Element) pair;
			Dictionary.Field f = Dictionary.getInstance().getEntry(row.getChildText("SOURCE"), row.getChildText("IDENTIFIER"));
			// the group of identifier X is the one the dictionary lacks, which the event reports
			assertEquals(row.getChildText("IDENTIFIER").equals("S"), f != null);
		}
	}
}

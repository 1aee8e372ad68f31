package com.sydalia.insight.jfrd.response.PAConf;

import static org.junit.Assert.*;

import com.sydalia.insight.jfrd.JfrdMain;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

import java.io.File;
import java.io.PrintStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A process availability definition edited through JFRD as its command line runs a request, over a copy
 * of the site whose database is an in-process one (db/pmdb.sql, db/pw.sql): the formatter reads the
 * definition's stored rules and instances with the site's PAConf queries and renames it, moves a rule to
 * another user, drops one rule and one instance and adds a rule. The request's own query is the client's
 * (the definition's name); the copy holds one for it.
 */
public class PaConfigurationSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection db;
	private String rootFolder;
	private boolean inI3FP;

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:is-pa-conf");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		File queries = new File(site, "products/dbms/files/predefined_queries/ps_is_predefined_queries.xml");
		text = new String(Files.readAllBytes(queries.toPath()), StandardCharsets.ISO_8859_1).replace("  </hsql>",
				"    <predefined-query name=\"client-pa-definition\" type=\"query\"><query-text value=\"SELECT ISPD_NAME FROM "
				+ "PS_ISPD_PA_DEFINITION WHERE ISPD_ID = ~ispd-id~\"/></predefined-query>\n  </hsql>");
		Files.write(queries.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		db = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:is-pa-conf;user=SA", new Properties());
		try (Statement statement = db.createStatement()) {
			for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"}) {
				String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
				for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			}
			statement.execute("INSERT INTO PS_ISPD_PA_DEFINITION (ISPD_ID, ISPD_NAME, ISPD_INTE_CODE) VALUES (1000, 'Web daemons', 'OS')");
			statement.execute("INSERT INTO PS_ISPR_PA_RULE (ISPR_ISPD_ID, ISPR_USER_NAME, ISPR_RULE) VALUES (1000, 'www', 'httpd'), (1000, 'www', 'sshd')");
			statement.execute("INSERT INTO PS_ISPC_PA_CONNECTION (ISPC_ISPD_ID, ISPC_INTE_CODE, ISPC_IS_DEFAULT, ISPC_INCE_ID) "
					+ "VALUES (1000, 'OS', 'F', 3101), (1000, 'OS', 'F', 3102)");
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

	@Test
	public void anEditedDefinitionKeepsItsRulesAndInstancesInStep() throws Exception {
		File request = tmp.newFile("request.xml");
		Files.write(request.toPath(), ("<root><request id=\"1\"><predefined-request name=\"client-pa-definition\"><formatter "
				+ "name=\"com.sydalia.insight.jfrd.response.PAConf.InsertUpdateFormater\"/><hash-parameters>"
				+ "<p token=\"~final-ok~\">false</p><p token=\"~is-edit~\">true</p><p token=\"~ispd-id~\">1000</p>"
				+ "<p token=\"~ispc-tech-default~\">optSpecific</p><p token=\"~ispd-name~\">Web and mail daemons</p>"
				+ "<p token=\"~inte-code~\">OS</p><p token=\"~ispr-user~\">root</p><p token=\"~ispr-rules~\">httpd,postfix</p>"
				+ "<p token=\"~ispc-instances~\">3101</p></hash-parameters></predefined-request></request></root>")
				.getBytes(StandardCharsets.UTF_8));
		PrintStream out = System.out;
		System.setOut(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
		try {
			JfrdMain.main(new String[] {"-file", request.getPath(), "-dbtype", "hsql", "-debug", "0"});
		}
		finally {
			System.setOut(out);
		}

		assertEquals("Web and mail daemons", rows("SELECT ISPD_NAME FROM PS_ISPD_PA_DEFINITION WHERE ISPD_ID = 1000"));
		assertEquals("httpd root F|postfix root F|sshd www T",
				rows("SELECT ISPR_RULE || ' ' || ISPR_USER_NAME || ' ' || ISPR_DELETED FROM PS_ISPR_PA_RULE ORDER BY ISPR_RULE"));
		assertEquals("3101 F|3102 T", rows("SELECT ISPC_INCE_ID || ' ' || ISPC_DELETED FROM PS_ISPC_PA_CONNECTION ORDER BY ISPC_INCE_ID"));
	}

	private String rows(String query) throws Exception {
		StringBuilder text = new StringBuilder();
		try (Statement statement = db.createStatement(); ResultSet rows = statement.executeQuery(query)) {
			while (rows.next())
				text.append(text.length() > 0 ? "|" : "").append(rows.getString(1));
		}
		return text.toString();
	}
}

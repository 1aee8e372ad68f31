package com.sydalia.insight.dashboard.configuration;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The TPM dashboards' configuration through the site's is_tpm_predefined_queries.xml, over a copy of the site
 * whose database is an in-process one (db/pmdb.sql, db/pw.sql): the service is-dashboard-recalc-env-id, as the
 * Insight listener's entries name it, writes the environments of an application group of two applications and
 * of a business transaction chosen for one of them.
 */
public class DashboardConfigSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File site;
	private Connection db;
	private String rootFolder;
	private boolean inI3FP;

	@Before
	public void copySite() throws Exception {
		site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:is-dashboard");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		db = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:is-dashboard;user=SA", new Properties());
		try (Statement statement = db.createStatement()) {
			for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"}) {
				String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
				for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			}
			statement.execute("INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_NAME) VALUES (1, 'Sales'), (2, 'Shop')");
			statement.execute("INSERT INTO PS_TPAG_APP_GROUP (TPAG_ID, TPAG_NAME) VALUES (10, 'Web shops')");
			statement.execute("INSERT INTO PS_TPGA_APP_GROUP_APP (TPGA_TPAG_ID, TPGA_APP_ID) VALUES (10, 2), (10, 1)");
			statement.execute("INSERT INTO PS_TPAC_APP_CONFIG (TPAC_APP_ID, TPAC_GROUPING_BY) VALUES (1, 'URL'), (2, 'URL')");
			statement.execute("INSERT INTO PS_TPBC_BIZTRAN_CONFIG (TPBC_BIZTRAN_ID) VALUES (2053)");
			statement.execute("INSERT INTO PS_TPAB_APP_BIZTRAN (TPAB_APP_ID, TPAB_BIZTRAN_ID) VALUES (2, 2053)");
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

	private static final class Request implements ServerClassDataInterface {
		final Document xml;
		final ByteArrayOutputStream answer = new ByteArrayOutputStream();

		Request(String xml) throws Exception {
			this.xml = new SAXBuilder().build(new StringReader(xml));
		}

		public String getServiceId() { return "is-dashboard-recalc-env-id"; }
		public Document getXml() { return xml; }
		public InputStream getInputStream() { throw new UnsupportedOperationException(); }
		public void putXml(Document doc) { throw new UnsupportedOperationException(); }
		public OutputStream getOutputStream() { return answer; }
		public String getVersion() { return "1"; }
	}

	private String value(String sql) throws Exception {
		try (Statement statement = db.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			assertTrue(rows.next());
			return rows.getString(1);
		}
	}

	@Test
	public void recalculatingWritesTheEnvironmentsOfTheGroupAndOfItsBusinessTransaction() throws Exception {
		String handler = new SAXBuilder().build(new File(site, "infra/listener/etc/entries/IS.xml")).getRootElement()
				.getChild("is-dashboard-recalc-env-id").getChildText("classname");
		Request request = new Request("<root><request><parameters/></request></root>");
		((ServerClassInterface) Class.forName(handler).getDeclaredConstructor().newInstance()).serverClassFunction(request);

		assertTrue(new String(request.answer.toByteArray(), StandardCharsets.UTF_8).contains("+100 100"));
		assertEquals("1,2", value("SELECT TPAG_ENV_IDS FROM PS_TPAG_APP_GROUP WHERE TPAG_ID = 10"));
		assertEquals("2", value("SELECT TPBC_ENV_IDS FROM PS_TPBC_BIZTRAN_CONFIG WHERE TPBC_BIZTRAN_ID = 2053"));
		assertEquals("1", value("SELECT TPAC_ENV_ID FROM PS_TPAC_APP_CONFIG WHERE TPAC_APP_ID = 1"));
	}
}

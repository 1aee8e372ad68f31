package com.sydalia.insight.dashboard;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import nuf.tpm.dashboard.model.tpm_dashboard__dataModel;
import nuf.tpm.dashboard.model.tpm_dashboard_users;
import nuf.tpm.dashboard.model.tpm_dashboard_usersResponseBreakdown;

import org.apache.commons.io.FileUtils;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The TPM dashboards' tables through the site's is_tpm_predefined_queries.xml (getRightTableDataOnGroup), over a
 * copy of the site whose database is an in-process one (db/pmdb.sql, db/pw.sql): the service is-dashboard-users, as
 * the Insight listener's entries name it, sums a smart link application's business transaction by user over the
 * time frame, with each technology's part of the response time.
 */
public class DashboardTablesSiteTest {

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
				.replace("hsql://localhost:19002/pmdb", "mem:is-dashboard-tables");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		db = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:is-dashboard-tables;user=SA", new Properties());
		try (Statement statement = db.createStatement()) {
			for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"}) {
				String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
				for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			}
			statement.execute("INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_NAME) VALUES (2, 'Shop')");
			statement.execute("INSERT INTO PS_INAP_APP_TIER (INAP_ID, INAP_INEN_ID, INAP_FRONTEND_IND) VALUES (21, 2, 'T'), (22, 2, 'F')");
			statement.execute("INSERT INTO PS_TPAC_APP_CONFIG (TPAC_APP_ID, TPAC_DATA_SOURCE, TPAC_GROUPING_BY) VALUES (2, 'SMARTLINK', 'URL')");
			statement.execute("INSERT INTO PS_INGD_GROUPS_DEFS (INGD_ID, INGD_NAME, INGD_INPX_ID, INGD_ENTITY, INGD_SOURCE) VALUES (2058, 'Catalog', 0, 'URL', 'WW')");
			statement.execute("INSERT INTO PS_INTI_TRANSLATED_ID (INTI_ID_MAIN, INTI_ID_PROXY, INTI_INPX_ID, INTI_TYPE) VALUES (2058, 2060, 0, 'DbGroupDefinition')");
			statement.execute("INSERT INTO PS_TPAB_APP_BIZTRAN (TPAB_APP_ID, TPAB_BIZTRAN_ID) VALUES (2, 2060)");
			statement.execute("INSERT INTO PW_TPAU_APPLICATION_USER (TPAU_HASH, TPAU_NAME) VALUES (9002, 'bob')");
			statement.execute("INSERT INTO PW_TPTN_GROUP_STATS_T (TPTN_TIMESTAMP, TPTN_ENV_ID, TPTN_GRP_ID, TPTN_USER_ID, TPTN_EXECUTIONS_SUM,"
					+ " TPTN_SLA_OK_SUM, TPTN_GROSS_TIME_SUM, TPTN_WEB_SERVER_TIME_SUM, TPTN_J2EE_TIME_SUM) VALUES"
					+ " (TIMESTAMP '2026-12-17 06:30:00', 2, 2060, 9002, 60, 60, 300, 150, 150),"
					+ " (TIMESTAMP '2026-12-17 09:30:00', 2, 2060, 9002, 99, 99, 99, 99, 0)");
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

		public String getServiceId() { return "is-dashboard-users"; }
		public Document getXml() { return xml; }
		public InputStream getInputStream() { throw new UnsupportedOperationException(); }
		public void putXml(Document doc) { throw new UnsupportedOperationException(); }
		public OutputStream getOutputStream() { return answer; }
		public String getVersion() { return "1"; }
	}

	@Test
	public void usersTableSumsTheFrameByUserWithEachTechnologysPart() throws Exception {
		String handler = new SAXBuilder().build(new File(site, "infra/listener/etc/entries/IS.xml")).getRootElement()
				.getChild("is-dashboard-users").getChildText("classname");
		// 2026-12-17 06:00 to 08:00 GMT, time slices
		Request request = new Request("<root><request><parameters><parameter id=\"APPLICATION_ID\">10</parameter>"
				+ "<parameter id=\"PARENT_ID\"></parameter><parameter id=\"TIME_FRAME_START\">1797487200000</parameter>"
				+ "<parameter id=\"TIME_FRAME_END\">1797494400000</parameter><parameter id=\"TIME_FRAME_SUMMARY_LEVEL\">G</parameter>"
				+ "<parameter id=\"CHILD_APPLICATIONS\"><application><applicationId>2</applicationId><groupType>URL</groupType>"
				+ "</application></parameter></parameters></request></root>");
		((ServerClassInterface) Class.forName(handler).getDeclaredConstructor().newInstance()).serverClassFunction(request);

		tpm_dashboard__dataModel model = (tpm_dashboard__dataModel) new ObjectInputStream(
				new ByteArrayInputStream(request.answer.toByteArray())).readObject();
		assertNull(model.getModelMetaData());
		assertEquals(1, model.getUsers().size());
		tpm_dashboard_users user = model.getUsers().get(0);
		assertEquals("bob", user.getUserName());
		assertEquals("STC", user.getApplicationSmartLink());
		assertEquals(21d, user.getAppTierId(), 0);
		assertEquals(5d, user.getAvgTime(), 0);
		assertEquals(2, model.getUsersResponseBreakdown().size());
		for (tpm_dashboard_usersResponseBreakdown part : model.getUsersResponseBreakdown())
			assertEquals(50d, part.getResponseTime(), 0);
		assertEquals("JE", model.getUsersResponseBreakdown().get(1).getTechnologyCode());
	}
}

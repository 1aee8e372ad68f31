package com.sydalia.oracle.fp;

import static org.junit.Assert.*;

import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.PreciseServer;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Oracle focal point's start on a copy of the site with an in-process framework database: its
 * global params find the focal point's installation, its listener takes the OR services of the
 * site's entries file, and an instances-properties request answers the instance of an app tier.
 */
public class FpSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File site;
	private String rootFolder;
	private boolean inI3FP;
	private Connection pmdb;

	@Before
	public void copySite() throws Exception {
		site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		replace("products/i3fp/registry/connection-pools/jdbc/pools.xml", "hsql://localhost:19002/pmdb", "mem:or-fp-pmdb");
		// any free port for the OR listener
		replace("infra/listener/etc/listener_ports.xml", "<OR><port>19021</port></OR>", "<OR><port>0</port></OR>");
		pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:or-fp-pmdb;user=SA", new Properties());
		String sql = new String(Files.readAllBytes(new File("db/pmdb.sql").toPath()), StandardCharsets.UTF_8);
		try (Statement statement = pmdb.createStatement()) {
			for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);
			// this node's server, as the framework server's first start writes it, and an Oracle
			// instance ORCL on it in app tier 2401
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT, INSM_HOME, INSM_DELETED) "
					+ "VALUES (2000, 0, 'localhost', 'localhost', 19001, '" + site.getAbsolutePath() + "', 'F')");
			statement.execute("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_ENABLED) VALUES (2200, 'ORCL', 'OR', 2000, 'T')");
			statement.execute("INSERT INTO PS_INII_INSTANCE_APPTIER (INII_INCE_ID, INII_INAP_ID) VALUES (2200, 2401)");
		}
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
		ConnectionManager.getInstance().forceRelease();
	}

	private void replace(String path, String from, String to) throws Exception {
		File file = new File(site, path);
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(path, text.contains(from));
		Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void restore() throws Exception {
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = inI3FP;
		try (Statement statement = pmdb.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	@Test
	public void startJoinsAndTheListenerAnswersFromTheEntriesFile() throws Exception {
		GlobalParamsMgr.init(new File(site, "products/oracle/conf/global_params.xml").getPath(), "OR");
		assertEquals("oracle", GlobalParamsMgr.getParams().getParam("product-folder"));
		assertEquals(site.getAbsolutePath(), GlobalParamsMgr.getParams().getParam("i3-root-dir"));

		PreciseServer server = new PreciseServer(InspectConstants.ORACLE_PRODUCT_CODE);
		server.startListeners();
		try {
			int port = new PortsData().getProductPort(InspectConstants.ORACLE_PRODUCT_CODE);
			String request = "<root><request><apptier-id>2401</apptier-id><columns>"
					+ "<column key=\"database-id\" resp_key=\"DATABASE\"/></columns></request></root>";
			ClientData answer = new ClientRequestor("or-instances-properties", "localhost", port)
					.sendAndReceive(new ClientData(new SAXBuilder().build(new StringReader(request))));
			Document rowsets = answer.getReturnedXml();
			Element row = rowsets.getRootElement().getChild("rowset").getChild("row");
			assertEquals("ORCL(localhost)", row.getChildText("DATABASE"));
			assertEquals("0", rowsets.getRootElement().getChild("error").getChildText("code"));
		} finally {
			server.stopListeners();
		}
	}
}

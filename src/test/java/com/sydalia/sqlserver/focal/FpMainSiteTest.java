package com.sydalia.sqlserver.focal;

import static org.junit.Assert.assertEquals;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.SiteConfigParms;

import java.io.File;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SQL Server focal point's start (launcher pssq_focal) on a copy of the site with in-process
 * databases, next to the framework server's listener: once the framework answers, it starts the
 * listener of its code and answers its entries.
 */
public class FpMainSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private Connection pw;
	private PreciseServer framework;
	private int fpPort;

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		int inPort = freePort();
		fpPort = freePort();
		write(new File(site, "infra/listener/etc/listener_ports.xml"), "<listener><ports><IN><port>" + inPort
				+ "</port></IN><SQ><port>" + fpPort + "</port></SQ></ports></listener>");
		write(new File(site, "infra/listener/etc/i3fp.xml"), "<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>" + inPort + "</port><is-i3fp>true</is-i3fp></i3fp>");
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		write(pools, new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:sq-fp-pmdb").replace("hsql://localhost:19002/pw", "mem:sq-fp-pw"));
		pw = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:sq-fp-pw;user=SA", new Properties());
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		SiteConfigParms.clearCache();
		CommunicationForI3FP.inI3FP = true;
		System.setProperty("PSIN_STDOUT", "true");
		System.setProperty("logging.uselocal", "true");
		ConnectionManager.getInstance().forceRelease();
		framework = new PreciseServer("IN");
		framework.startListeners();
	}

	@After
	public void restore() throws Exception {
		PreciseServer fp = new PreciseServer("SQ");
		fp.attach();
		fp.stopListeners();
		framework.stopListeners();
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		SiteConfigParms.clearCache();
		CommunicationForI3FP.inI3FP = inI3FP;
		System.clearProperty("PSIN_STDOUT");
		try (Statement statement = pw.createStatement()) {
			statement.execute("SHUTDOWN");
		}
		// the storage harvester's cache folder, relative to the working folder (DbStorageHarvesterUtil.getCashingPath)
		FileUtils.deleteQuietly(new File("products/storage/fp/st-fp-storage-harvester.xml"));
		new File("products/storage/fp").delete();
		new File("products/storage").delete();
		new File("products").delete();
	}

	@Test
	public void startsItsListenerAndAnswersKeepAlive() throws Exception {
		new FpMain().run();

		ClientRequestor requestor = new ClientRequestor("sq-keep-alive", "localhost", fpPort, null);
		ClientData answer = requestor.sendAndReceive(new ClientData(new SAXBuilder().build(new StringReader("<request/>"))));
		assertEquals("<rowsets><error><code>0</code><description>No error</description></error></rowsets>",
				new String(answer.getReturnedInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}

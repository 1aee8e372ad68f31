package com.sydalia.sybase.focal;

import static org.junit.Assert.assertTrue;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.sync.DataProvider.DstAnswerMsgData;
import com.sydalia.shared.util.sync.DataProvider.DstRequestMsgData;
import com.sydalia.shared.util.sync.serialize.ClassFactoryHelper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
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
 * The Sybase focal point's start (launcher pssy_focal) on a copy of the site with in-process
 * databases, next to the framework server's listener: once the framework answers, it starts its
 * harvester and the listener of its code, and takes the framework's notice that wakes the harvester.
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
				+ "</port></IN><SY><port>" + fpPort + "</port></SY></ports></listener>");
		write(new File(site, "infra/listener/etc/i3fp.xml"), "<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>" + inPort + "</port><is-i3fp>true</is-i3fp></i3fp>");
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		write(pools, new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:sy-fp-pmdb").replace("hsql://localhost:19002/pw", "mem:sy-fp-pw"));
		pw = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:sy-fp-pw;user=SA", new Properties());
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
		PreciseServer fp = new PreciseServer("SY");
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
		// the harvester's cache folder (FpHarvesterUtil.getCashingPath)
		FileUtils.deleteQuietly(new File("products/sybase"));
		new File("products").delete();
	}

	@Test
	public void startsItsListenerAndWakesItsHarvesterOnTheFrameworksNotice() throws Exception {
		new FpMain().run();

		// a sync notice, as the framework's sync sends it to the focal point (DstMsgDbAccess)
		Element notice = ClassFactoryHelper.encode(new DstRequestMsgData(new TableConfig(new Element("table"))), false);
		ClientRequestor requestor = new ClientRequestor("sy-wake-harvester", "localhost", fpPort, null);
		ClientData answer = requestor.sendAndReceive(new ClientData(new Document(notice)));
		DstAnswerMsgData data = (DstAnswerMsgData) ClassFactoryHelper.decode(answer.getReturnedXml().getRootElement(), false);
		assertTrue(data.getAnswerStatus());
	}
}

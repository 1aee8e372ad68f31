package com.sydalia.autodiscovery;

import static org.junit.Assert.*;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.client.ADSessionFactory;
import com.sydalia.autodiscovery.client.LegacyDetectorParams;
import com.sydalia.autodiscovery.detectors.DetectorResponse;
import com.sydalia.autodiscovery.detectors.I3XMLDetectorResponse;
import com.sydalia.autodiscovery.detectors.generic.AbstractCommandFactory;
import com.sydalia.autodiscovery.detectors.generic.Context;
import com.sydalia.autodiscovery.detectors.generic.Flows;
import com.sydalia.autodiscovery.detectors.parsers.StandardLocalDetectorResponseParser;
import com.sydalia.autodiscovery.engine.ADManager;
import com.sydalia.autodiscovery.engine.ADThreadPoolExecutor;
import com.sydalia.autodiscovery.engine.LegacyDetectorResult;
import com.sydalia.autodiscovery.probes.ProbesManager;
import com.sydalia.autodiscovery.session.ADTransportSession;
import com.sydalia.autodiscovery.session.ADTransportSessionPool;
import com.sydalia.autodiscovery.session.I3DetectorCommand;
import com.sydalia.autodiscovery.shared.util.I3Util;
import com.sydalia.autodiscovery.topology.Instance;
import com.sydalia.autodiscovery.topology.Topology;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommandRunner;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Auto-discovery inside the framework server, on a copy of the site: the engine starts from the
 * server's start thread, which is the main thread there (a session asked for before that is
 * refused); the site's generic descriptor of this machine then detects a framework server process
 * with its installation's files and connections, running the probes through the site's AD entries
 * as the listener runs them.
 */
public class AutoDiscoverySiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private Process server;

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
	}

	@After
	public void restore() {
		if (server != null)
			server.destroy();
		MainThread.setMainThread(false);
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = inI3FP;
	}

	/** this machine, reached as the listener reaches it: each probe is the site's CMD entry of its service id */
	private static class SiteEntriesSession implements ADTransportSession {
		public String runCommandByMsgCode(String msgCode, String cmdInput, long timeout) throws ADException {
			return runCommandByMsgCode(msgCode, cmdInput);
		}
		public String runCommandByMsgCode(String msgCode, String cmdInput) throws ADException {
			try {
				return IOUtils.toString(CommandRunner.runLocal(new ByteArrayInputStream(cmdInput.getBytes(StandardCharsets.UTF_8)), msgCode, null),
						StandardCharsets.UTF_8).trim();
			} catch (Exception e) {
				throw new ADException("probe " + msgCode + " failed", 2, e);
			}
		}
		public String runCommandByMsgCode(I3DetectorCommand i3Command, long timeout) { throw new UnsupportedOperationException(); }
		public String getHostName() { return "localhost"; }
		public String getHostOSType() { return "unix"; }
		public void close() {}
		public void physicalClose() {}
		public String getWorkingDir() { return null; }
		public void setLastTimeUsed() {}
		public Date getLastTimeUsed() { return new Date(); }
		public boolean isConnected() { return true; }
		public void connectAndLogin() {}
		public String getSessionType() { return "site-entries"; }
		public String getLastUsedInjector() { return null; }
	}

	@Test
	public void engineStartsOnTheMainThreadAndDetectsThisMachine() throws Exception {
		try {
			ADSessionFactory.createADSession(1000L, 0L);
			fail("a session before the engine's start was given");
		} catch (ADException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("create session"));
		}
		// the framework server's start thread, as MainStartup leaves it on the main server
		MainThread.setMainThread(true);
		ADSessionFactory.startAD();
		assertTrue(ADManager.getInstance().isADStarted());

		// a repeated legacy detector request is served from the result the engine stored for the first
		Topology.getInstance().updateDetectorResult(new LegacyDetectorResult("+SUCCESS"),
				new LegacyDetectorParams(null, "localhost", "9001", "server-name localhost\n", false));
		assertEquals("+SUCCESS", ADSessionFactory.createADSession(60000L, 60000L)
				.getLegacyDetectorResult("localhost", "9001", "server-name localhost\n", false));

		// a framework server process of this machine (a stand-in named as the server's main class)
		server = new ProcessBuilder("ksh", "-c", "exec -a com.sydalia.infra.i3focalpoint.I3FocalPointMain sleep 60").start();
		Element descriptor = I3Util.loadElementFromRegistry("/registry/products/auto-discovery/detectors/generic/ad-detect-host_unix.xml",
				"ad-detect-host_unix");
		Flows flows = (Flows) AbstractCommandFactory.getCommand(null, descriptor.getChild("flows"));
		Context context = new Context();
		context.updateDetectorParams("localhost", "");
		context.setInstancesPrimaryKeys(flows.getInstancesPrimaryKeys());
		flows.execute(context, new ProbesManager(new SiteEntriesSession()));
		DetectorResponse response = new I3XMLDetectorResponse("OS");
		context.updateDetectorResponse(response);

		String found = response.toString();
		String instance = null;
		for (String each : found.split("</instance>"))
			if (each.contains("<pid>" + server.pid() + "</pid>"))
				instance = each;
		assertNotNull(found, instance);
		assertTrue(found, instance.contains("<setupFile>true</setupFile>"));
		assertTrue(found, instance.contains("<hostName>localhost</hostName>"));
		assertTrue(found, instance.contains("<establishedConnections>0</establishedConnections>"));
		assertTrue(found, instance.contains("<productName>Framework process</productName>"));
	}

	/** a host reached through a pooled session; its command answers once its gate is open */
	private static class HeldSession extends SiteEntriesSession {
		private final String host;
		private final CountDownLatch gate;
		HeldSession(String host, CountDownLatch gate) { this.host = host; this.gate = gate; }
		public String runCommandByMsgCode(I3DetectorCommand i3Command, long timeout) {
			try {
				gate.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			return "+SUCCESS";
		}
		public String getHostName() { return host; }
	}

	@Test
	public void aDetectorRequestWaitsOnlyForItsOwnTaskAndNoLongerThanItsTimeout() throws Exception {
		File pools = new File(CommunicationRootFolder.getRootFolder(), "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		Files.write(pools.toPath(), new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:ad-pmdb").getBytes(StandardCharsets.UTF_8));
		Connection pmdb = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:ad-pmdb;user=SA", new Properties());
		try (Statement statement = pmdb.createStatement()) {
			for (String command : new String(Files.readAllBytes(new File("db/pmdb.sql").toPath()), StandardCharsets.UTF_8)
					.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);
		}
		CountDownLatch gate = new CountDownLatch(1);
		ADTransportSessionPool.getInstance().returnSession(new HeldSession("slowhost", gate));
		ADTransportSessionPool.getInstance().returnSession(new HeldSession("localhost", new CountDownLatch(0)));
		ADThreadPoolExecutor executor = ADThreadPoolExecutor.getInstance();
		try {
			// another request's detector is still running on a host that does not answer yet
			executor.invokeNoWait(ADThreadPoolExecutor.createDetectorTask(
					new LegacyDetectorParams(null, "slowhost", "9002", "server-name slowhost\n", false), 60000L));
			long start = System.currentTimeMillis();
			assertEquals("+SUCCESS", executor.getLegacyDetectorResult(
					new LegacyDetectorParams(null, "localhost", "9002", "server-name localhost\n", false), 60000L).getResultStr());
			assertTrue("waited for the other request's detector", System.currentTimeMillis() - start < 10000L);

			// a request to that host ends with its own timeout
			ADTransportSessionPool.getInstance().returnSession(new HeldSession("slowhost", gate));
			start = System.currentTimeMillis();
			try {
				executor.getLegacyDetectorResult(new LegacyDetectorParams(null, "slowhost", "9003", "server-name slowhost\n", false), 1000L);
				fail("a request past its timeout gave a result");
			} catch (ADException e) {
				assertTrue("waited past the request's timeout", System.currentTimeMillis() - start < 10000L);
			}
		} finally {
			gate.countDown();
			ConnectionManager.getInstance().forceRelease();
			pmdb.createStatement().execute("SHUTDOWN");
		}
	}

	@Test
	public void defaultOutputKeepsTheExistingValueOfEachPropertyThatIsNotOverridden() throws Exception {
		// a framework server process of this machine; its installation's setup file has no such line,
		// so the getLines command falls back to its default output
		server = new ProcessBuilder("ksh", "-c", "exec -a com.sydalia.infra.i3focalpoint.I3FocalPointMain sleep 60").start();
		Element descriptor = new SAXBuilder().build(new StringReader("<flows><flow productName=\"Framework process\" instancePrimaryKey=\"pid\">"
				+ "<setProperty name=\"domain\" value=\"site\"/>"
				+ "<scanProcesses commandFilter=\"com[.]sydalia[.]infra[.]i3focalpoint[.]I3FocalPointMain\">"
				+ "<setProperty name=\"processName\" value=\"${_processName}\"/></scanProcesses>"
				+ "<forEachInstance><scanFile name=\"infra/setup.xml\"><getLines filter=\"no such line\" regex=\"(.*) (.*)\" "
				+ "outProperty=\"port,domain\" outDefaultValue=\"0,default\"/></scanFile></forEachInstance>"
				+ "</flow></flows>")).getRootElement();
		Flows flows = (Flows) AbstractCommandFactory.getCommand(null, descriptor);
		Context context = new Context();
		context.updateDetectorParams("localhost", "");
		context.setInstancesPrimaryKeys(flows.getInstancesPrimaryKeys());
		flows.execute(context, new ProbesManager(new SiteEntriesSession()));
		DetectorResponse response = new I3XMLDetectorResponse("OS");
		context.updateDetectorResponse(response);

		String found = response.toString();
		String instance = null;
		for (String each : found.split("</instance>"))
			if (each.contains("<pid>" + server.pid() + "</pid>"))
				instance = each;
		assertNotNull(found, instance);
		assertTrue(found, instance.contains("<port>0</port>"));
		// the host's domain stays the one set before, not the default
		assertFalse(found, instance.contains("<domain>"));
	}

	@Test
	public void localDetectorOutputWithServerAndInstanceLines() throws Exception {
		DetectorResponse response = new StandardLocalDetectorResponseParser().parseLocalDetectorResponse(
				new LegacyDetectorParams("localhost", "9001", "", false),
				"+SUCCESS\n+/servers/localhost/osType unix\n+/instances/oracle/localhost/orcl/\n+/instances/oracle/localhost/orcl/ports 1521\n");
		List<Instance> instances = response.getInstances().get("localhost");
		assertEquals(1, instances.size());
		assertEquals("orcl", instances.get(0).getProperty("instanceName"));
		assertEquals("1521", instances.get(0).getProperty("ports"));
	}
}

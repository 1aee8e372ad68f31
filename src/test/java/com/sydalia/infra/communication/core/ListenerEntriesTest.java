package com.sydalia.infra.communication.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sydalia.infra.communication.services.PongServer;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.shared.util.agents.AgentStatus;
import com.sydalia.shared.util.communication.CommandRunner;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.files.FileInfo;
import com.sydalia.shared.util.files.Files;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.resource.ScriptInputStreamFilter;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The listener's services as the site ships them: the ids of StaticListenerEntries and of the
 * entries file IN.xml, and the command services run the way the listener runs them
 * (CommandRunner, from the installation root) with each caller's parser reading the answer.
 */
public class ListenerEntriesTest
{
	private static Path root;

	/** A copy of the site's infra folder is the installation root (the services write logs there). */
	@BeforeClass
	public static void siteRoot() throws Exception
	{
		Assume.assumeTrue("the commands run through /bin/ksh (README)", new File("/bin/ksh").canExecute());
		root = java.nio.file.Files.createTempDirectory("listener-entries");
		Path site = Paths.get("site");
		try (Stream<Path> paths = java.nio.file.Files.walk(site.resolve("infra")))
		{
			for (Path path : (Iterable<Path>) paths::iterator)
				java.nio.file.Files.copy(path, root.resolve(site.relativize(path).toString()), StandardCopyOption.COPY_ATTRIBUTES);
		}
		CommunicationRootFolder.setRootFolder(root.toString());
		CommunicationConsts.reset();
		MessageParms.clearCache();
	}

	@AfterClass
	public static void currentRoot() throws Exception
	{
		if (root == null)
			return;
		CommunicationRootFolder.setRootFolder(".");
		CommunicationConsts.reset();
		MessageParms.clearCache();
		try (Stream<Path> paths = java.nio.file.Files.walk(root))
		{
			paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}

	private static String run(String serviceId, String xml) throws Exception
	{
		byte[] data = xml.getBytes("UTF-8");
		InputStream out = CommandRunner.runLocal(new ByteArrayInputStream(data), serviceId, data.length);
		return new EnhancedInputStream(out).loadToString();
	}

	@Test
	public void staticAndFileEntriesResolveToTheirHandlers() throws Exception
	{
		MessageParms pong = new MessageParms("in-ping-pong");
		assertEquals(PongServer.class.getName(), pong.getClassName());
		assertTrue(pong.isClearTextAllowed());
		assertEquals("CMD", new MessageParms("in-am-control").getAction());
		assertTrue(new MessageParms("in-get-i3fp-data").isClearTextAllowed());

		// every class entry of IN.xml names a service class
		Element entries = new MessageParmsData("in-x").loadListenerFile().getRootElement();
		for (Object child : entries.getChildren())
		{
			Element entry = (Element) child;
			MessageParms parms = new MessageParms(entry.getName());
			if (parms.getAction().equals("CLASS"))
				assertTrue(entry.getName(), ServerClassInterface.class.isAssignableFrom(Class.forName(parms.getClassName())));
			else
				assertTrue(entry.getName(), new File(root.toFile(), parms.getCmdParms().getChild("unix-cmdline").getChildText("command")).canExecute());
		}
	}

	@Test
	public void fileServicesAnswerAsFilesHandlerReads() throws Exception
	{
		Element info = XmlBuilder.loadString(run("in-file-info", "<file-info><file-name>infra/setup.xml</file-name></file-info>")).getRoot();
		assertEquals(new File("site/infra/setup.xml").length(), new FileInfo(info.getChild("file-info")).getSize());
		assertFalse(new FileInfo(XmlBuilder.loadString(run("in-file-info", "<file-info><file-name>no/such</file-name></file-info>"))
			.getRoot().getChild("file-info"), false).exists());

		Element list = XmlBuilder.loadString(run("in-file-list", "<file-list><file-name>infra/listener</file-name><recursive>true</recursive></file-list>")).getRoot();
		assertTrue(new Files(list).getMapFiles().containsKey("etc/entries/IN.xml"));
		assertTrue(run("in-file-info", "<file-info><file-name>../pom.xml</file-name></file-info>").contains("path not allowed"));
	}

	@Test
	public void agentServicesAnswerAsTheAgentsRead() throws Exception
	{
		// no listener runs from the site folder itself: ps_control reports it stopped
		String row = "<row><AGENT_KEY>7</AGENT_KEY><PRODUCT_CODE>IN</PRODUCT_CODE><PRODUCT_FOLDER>i3fp</PRODUCT_FOLDER>"
			+ "<INSTALLATION_CODE>INBA</INSTALLATION_CODE><OPERATION>status</OPERATION></row>";
		ScriptInputStreamFilter control = new ScriptInputStreamFilter(new ByteArrayInputStream(run("in-am-control", row).getBytes("UTF-8")));
		assertEquals("SUCCESS", control.readLine());
		assertEquals(AgentStatus.STOP, AgentStatus.produce(control.readLine()));

		// without its sentry, a server reports its agents as faulty with the code SentryRecover acts on
		assertTrue(run("in-get-sentry-status", "<dummy/>").startsWith("0"));
		Element status = XmlBuilder.loadString(run("in-server-agents-status", "<request><agent-status-cache-ttl>1</agent-status-cache-ttl>" + row + "</request>")).getRoot();
		assertEquals("7", status.getChild("row").getChildText("AGENT_KEY"));
		assertTrue(status.getChild("row").getChildText("STATUS").contains("+FAULT\n+11501 :"));

		String product = "<row><AGENT_KEY>8</AGENT_KEY><PRODUCT_FOLDER>nothing</PRODUCT_FOLDER><INSTALLATION_CODE>XX</INSTALLATION_CODE><OPERATION>start</OPERATION></row>";
		assertTrue(run("in-am-control", product).startsWith("+FAIL\n+UNKNOWN\n+-1 : no control script"));
	}

	@Test
	public void productControlScriptsAnswerForTheirInstallations() throws Exception
	{
		// the alerts' focal and sampling points, the transaction performance and SAP focal points and the storage agent, none running here
		for (String agent : new String[] {"pulse PUPNT", "pulse PUSNM", "tpm FP", "storage STCOL", "sap FP"})
		{
			String[] folderAndCode = agent.split(" ");
			Path script = root.resolve("products/" + folderAndCode[0] + "/bin/ps_control.sh");
			java.nio.file.Files.createDirectories(script.getParent());
			java.nio.file.Files.copy(Paths.get("site").resolve(root.relativize(script).toString()), script,
					StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
			String row = "<row><PRODUCT_FOLDER>" + folderAndCode[0] + "</PRODUCT_FOLDER><INSTALLATION_CODE>" + folderAndCode[1]
				+ "</INSTALLATION_CODE><OPERATION>status</OPERATION></row>";
			ScriptInputStreamFilter control = new ScriptInputStreamFilter(new ByteArrayInputStream(run("in-am-control", row).getBytes("UTF-8")));
			assertEquals(agent, "SUCCESS", control.readLine());
			assertEquals(agent, AgentStatus.STOP, AgentStatus.produce(control.readLine()));
		}
	}

	@Test
	public void listenerAndSetupServicesAnswerAsTheirCallersRead() throws Exception
	{
		Element gmt = XmlBuilder.loadString(run("in-gmt-get", "<root><get-gmt/></root>")).getRoot();
		assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(gmt.getChildText("gmt-time"))) < 60000);
		assertTrue(run("in-ulimit", "dummy").trim().matches("unlimited|[0-9]+"));  // as AnalyzerUlimit reads it
		try
		{
			Script.parseResult(run("in-patch-script", "UpdateNone\n01\n"));
			fail("a missing patch script is reported");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("no patch script"));
		}
	}
}

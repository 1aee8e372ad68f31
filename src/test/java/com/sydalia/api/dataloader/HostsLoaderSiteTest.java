package com.sydalia.api.dataloader;

import static org.junit.Assert.*;

import com.sydalia.api.dataloader.inputmanagement.AbstractFileStateWrapper;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The site's hosts loader (products/api/dataloader/config/hosts-loader.xml), built and run as the
 * service host builds its tasks, on a copy of the site whose warehouse pool is an in-process
 * database with the tables of db/pw.sql.
 */
public class HostsLoaderSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private Connection pw;
	private File input;

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:hostsloader-pw");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		pw = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:hostsloader-pw;user=SA", new Properties());
		try (Statement statement = pw.createStatement()) {
			String sql = new String(Files.readAllBytes(new File("db/pw.sql").toPath()), StandardCharsets.UTF_8);
			for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);
		}
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationForI3FP.inI3FP = true;
		ConnectionManager.getInstance().forceRelease();
		Logger.init();
		input = new File(site, "products/api/dataloader/input");
		input.mkdirs();
	}

	@After
	public void restore() throws Exception {
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationForI3FP.inI3FP = inI3FP;
		try (Statement statement = pw.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	/** The loader's element of the site's file, its input folder in the copy of the site. */
	private Conf loader(String from, String to) throws Exception {
		File file = new File(tmp.getRoot(), "site/products/api/dataloader/config/hosts-loader.xml");
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
				.replace("products/api/dataloader/input", input.getAbsolutePath()).replace(from, to);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		Conf conf = ConfFactory.createXMLConf(file).getConf("hosts");
		// as the service host's TaskRunner gives each task a context of its own
		conf.setContext(new HashMap<Object, Configurable>());
		return conf;
	}

	private List<String> hosts() throws Exception {
		List<String> names = new ArrayList<String>();
		try (Statement statement = pw.createStatement();
				ResultSet rows = statement.executeQuery("SELECT APHD_HOST_KEY, APHD_HOST_NAME FROM PW_APHD_HOST_DIM ORDER BY APHD_HOST_KEY")) {
			while (rows.next())
				names.add(rows.getLong(1) + " " + rows.getString(2));
		}
		return names;
	}

	@Test
	public void loadsTheHostNamesOfAFileIntoTheWarehouseOnce() throws Exception {
		Files.write(new File(input, "hosts-1.dat").toPath(), "web01\ndb01\nweb01\n".getBytes(StandardCharsets.UTF_8));
		new File(input, "hosts-1.sig").createNewFile();

		DataLoader loader = (DataLoader) InstanceFactory.newInstance(loader("", ""));
		loader.prepareRunning();
		loader.runOnce();

		assertEquals("[1 web01, 2 db01]", hosts().toString());
		assertEquals(0, input.list().length);
	}

	@Test
	public void aGzipLoaderPassesOverASignatureWithoutItsDataFileAndLoadsTheNextFile() throws Exception {
		new File(input, "hosts-4.sig").createNewFile();
		try (java.io.OutputStream out = new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(new File(input, "hosts-5.dat")))) {
			out.write("web05\n".getBytes(StandardCharsets.UTF_8));
		}
		new File(input, "hosts-5.sig").createNewFile();

		DataLoader loader = (DataLoader) InstanceFactory.newInstance(loader("inputmanagement.ReaderFileStateWrapper",
				"inputmanagement.ReaderGzipFileStateWrapper"));
		loader.prepareRunning();
		loader.runOnce();

		assertEquals("[1 web05]", hosts().toString());
		assertEquals(0, input.list().length);
	}

	@Test
	public void streamWrappersMoveADebugFileToTheDebugFolderWithTheDebugExtension() throws Exception {
		File debug = tmp.newFolder("debug");
		Files.write(new File(input, "hosts-6.dat").toPath(), "web06\n".getBytes(StandardCharsets.UTF_8));
		new File(input, "hosts-6.sig").createNewFile();
		try (java.io.OutputStream out = new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(new File(input, "hosts-7.dat")))) {
			out.write("web07\n".getBytes(StandardCharsets.UTF_8));
		}
		new File(input, "hosts-7.sig").createNewFile();

		loader("<input-encoding>UTF-8</input-encoding>", "<input-encoding>UTF-8</input-encoding><debug-files-dir>"
				+ debug.getAbsolutePath() + "</debug-files-dir><debug-file-ext>dbg</debug-file-ext><delete-debug-files>false</delete-debug-files>");
		Conf stream = loader("inputmanagement.ReaderFileStateWrapper", "inputmanagement.StreamFileStateWrapper");
		Conf gzipStream = loader("inputmanagement.StreamFileStateWrapper", "inputmanagement.StreamGzipFileStateWrapper");
		String[] names = { "hosts-6.sig", "hosts-7.sig" };
		Conf[] confs = { stream, gzipStream };
		for (int i = 0; i < names.length; i++) {
			// as the file input manager takes a wrapper for each file, and handles a file whose steps ask for debug
			AbstractFileStateWrapper wrapper = ((AbstractFileStateWrapper) InstanceFactory.newInstance(
					confs[i].getConf("input-manager").getConf("file-state-wrapper"))).createNew();
			wrapper.manage(new File(input, names[i]));
			wrapper.handleDebug();
			wrapper.markLoaded();
			wrapper.close();
			wrapper.doCommit();
		}

		String[] moved = debug.list();
		java.util.Arrays.sort(moved);
		assertEquals("[hosts-6.dat.dbg, hosts-6.sig.dbg, hosts-7.dat.dbg, hosts-7.sig.dbg]", java.util.Arrays.toString(moved));
		assertEquals(0, input.list().length);
	}

	@Test
	public void aStepManagerUsedAsAStepPassesItsRecordsToTheNextStep() throws Exception {
		Files.write(new File(input, "hosts-3.dat").toPath(), "web02\n".getBytes(StandardCharsets.UTF_8));
		new File(input, "hosts-3.sig").createNewFile();

		// the host dimension step after a step manager whose one step passes the record on
		DataLoader loader = (DataLoader) InstanceFactory.newInstance(loader("<step-flow>", "<step-flow><step>"
				+ "<class-name>com.sydalia.api.dataloader.steps.StepManager</class-name><name>inner steps</name><step-flow><step>"
				+ "<class-name>com.sydalia.api.dataloader.stepsimp.FunctionStep</class-name><name>pass</name><functions>"
				+ "<class-name>com.sydalia.api.dataloader.functions.FunctionsManager</class-name><fields/></functions>"
				+ "</step></step-flow></step>"));
		loader.prepareRunning();
		loader.runOnce();

		assertEquals("[1 web02]", hosts().toString());
	}

	@Test
	public void multiLoaderRunsTheSiteLoaderInItsRounds() throws Exception {
		loader("", "");
		File file = new File(tmp.getRoot(), "site/products/api/dataloader/config/multi-service.xml");
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
				.replace("products/api/dataloader/config/", file.getParent() + "/");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		Conf task = ConfFactory.createXMLConf(file).getConfsList("task").get(1);
		task.setContext(new HashMap<Object, Configurable>());
		final MultiDataLoader loaders = (MultiDataLoader) InstanceFactory.newInstance(task);
		Files.write(new File(input, "hosts-2.dat").toPath(), "app01\n".getBytes(StandardCharsets.UTF_8));
		new File(input, "hosts-2.sig").createNewFile();

		Thread round = new Thread(loaders);
		round.start();
		for (int i = 0; i < 100 && hosts().isEmpty(); i++)
			Thread.sleep(100);
		// as the service host stops a task: shutdown, then interrupt and join its thread
		loaders.shutdown();
		round.interrupt();
		round.join(10000);

		assertEquals("[1 app01]", hosts().toString());
	}

	@Test
	public void aDataStoreWithoutItsTableIsRefusedWithTheEntryItLacks() throws Exception {
		try {
			InstanceFactory.newInstance(loader("<table>PW_APHD_HOST_DIM</table>", ""));
			fail("a loader without its table started");
		}
		catch (Exception e) {
			Throwable cause = e;
			while (!(cause instanceof ConfigurationException) && cause.getCause() != null)
				cause = cause.getCause();
			assertEquals("Entry \"table\" in element \"data-store-engine\" was not found", cause.getMessage());
		}
	}
}

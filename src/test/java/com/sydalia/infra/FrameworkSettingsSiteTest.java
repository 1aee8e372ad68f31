package com.sydalia.infra;

import static org.junit.Assert.*;

import com.sydalia.gui.upgrade.UpgradeUserSettings;
import com.sydalia.infra.files.core.TransferRateCheckWorker;
import com.sydalia.infra.logger.requests.RequestListLogs;
import com.sydalia.infra.registry.editor.core.RegistryEditorPermissions;
import com.sydalia.infra.thin.core.server.ThinRegistrySettings;
import com.sydalia.infra.tree.core.TreeConfiguration;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.scheduler.SchedulerTasks;
import com.sydalia.shared.util.taskpools.RunnableListRunAndCheck;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.apache.commons.io.FileUtils;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The framework's and the screens' settings that their jobs read, through the framework's
 * registry of a copy of the site (in-process, as inside the framework server).
 */
public class FrameworkSettingsSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private File site;

	@Before
	public void copySite() throws Exception {
		site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		System.setProperty("logging.uselocal", "true");
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = true;
	}

	@After
	public void restore() {
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
		CommunicationForI3FP.inI3FP = inI3FP;
	}

	@Test
	public void loggerRequestsListTheLoggersOfTheRegistry() throws Throwable {
		Element response = new Element("response");
		new RequestListLogs().doWork(new Element("request"), response);
		String names = new org.jdom.output.XMLOutputter().outputString(response);
		assertTrue(names, names.contains("<name>default-java</name>"));
		assertTrue(names, names.contains("<name>sap.focal.retriever</name>"));
		assertEquals("FINE", QuickRegistry.getValue("/registry/products/infrastructure/logger/settings/loggers/default-java/level"));
		assertNotNull(QuickRegistry.getTree("/registry/products/infrastructure/logger/settings/consts"));
	}

	@Test
	public void screensSchedulerHasAConfigurationAndTheirSettingsBranchIsThere() throws Exception {
		assertEquals(0, new SchedulerTasks(QuickRegistry.getTree("/registry/products/infrastructure/scheduler/products/UI")).getList().size());
		new UpgradeUserSettings().upgrade();
		assertEquals("false", QuickRegistry.getValue("/registry/products/gui/UX/global-settings/automation-mode"));
	}

	@Test
	public void treeUiEditorAndVirtualizationRequestsFindTheirSettings() throws Exception {
		assertEquals(100, TreeConfiguration.getInstance().getMaxTreeChildren());
		for (Object screen : QuickRegistry.getTree("/registry/products/infrastructure/ui/settings").getChildren())
			assertNotNull(((Element) screen).getChild("permissions"));
		new RegistryEditorPermissions("/registry/products/infrastructure/tree/settings", new Element("settings")).validate();
		new RunnableListRunAndCheck("/registry/products/infrastructure/virtualization/settings/vm-locate-server-pool-size");
		new RunnableListRunAndCheck("/registry/products/infrastructure/virtualization/settings/vm-report-pool-size");
		assertEquals(2, QuickRegistry.getTree("/registry/products/infrastructure/agents/settings/alerts/agents/near-critical").getChildren().size());
		assertEquals("/* none */", QuickRegistry.getValue("/registry/products/infrastructure/events/settings/events-oracle-query-hint"));
	}

	@Test
	public void thinDeploymentAndSetupTransferSettings() throws Exception {
		ThinRegistrySettings.refresh();
		ThinRegistrySettings thin = ThinRegistrySettings.getInstance();
		assertTrue(thin.getSettingBoolean("handle-keystores"));
		assertEquals(60000L, thin.getSettingLong("wait-for-ssl-timeout"));
		new TransferRateCheckWorker(null);
		assertEquals("", QuickRegistry.getValue("/registry/products/infrastructure/setup/cd-path/location"));
		assertFalse(QuickRegistry.getValueBoolean("/registry/products/infrastructure/setup/manual-schema-settings/manual-focals"));
	}
}

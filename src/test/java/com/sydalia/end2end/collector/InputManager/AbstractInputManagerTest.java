package com.sydalia.end2end.collector.InputManager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.collector.ControlManager.AbstractControlManager;
import com.sydalia.end2end.collector.ControlManager.ControlManagerSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The input manager keeps a worker for each setting it runs.
 */
public class AbstractInputManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static class Manager extends AbstractInputManager {
		@Override
		protected boolean init() {
			return true;
		}
	}

	private static class Control extends AbstractControlManager {
		Control() throws Exception {
		}

		public void setLogger() {
		}

		public String getProductCode() {
			return "IS";
		}

		public String getVersion() {
			return "1";
		}

		protected String handleCommand(String commandStr) {
			return null;
		}

		protected void doOnCollectorStartup() {
		}

		protected ControlManagerSettings getControlManagerSettings() {
			return new ControlManagerSettings(0);
		}
	}

	@Test
	public void laterRunKeepsReaderOfUnchangedSetting() throws Exception {
		Manager manager = new Manager();
		QueueReaderSettings web = new QueueReaderSettings("web", null, 10, "web.count");
		QueueReaderSettings dotNet = new QueueReaderSettings("dotnet", null, 10, "dotnet.count");
		try {
			manager.queueReaderSettings = new ArrayList<QueueReaderSettings>(Arrays.asList(web));
			manager.doTask();
			manager.queueReaderSettings = new ArrayList<QueueReaderSettings>(Arrays.asList(web, dotNet));
			manager.doTask();

			assertNotNull(manager.getQueueReaderForSettings(dotNet));
			assertNotNull(manager.getQueueReaderForSettings(web));
		} finally {
			manager.stop();
		}
	}

	@Test
	public void keepsEveryMonitorOfOneDirectory() throws Exception {
		CollectorRunTime.setControlManager(new Control());
		String input = folder.newFolder("xml").getPath();
		File counters = folder.newFolder("counters");
		DirectoryMonitorSettings os = new DirectoryMonitorSettings(0, null, input, 10, "OS.*\\.dat", "xod", "err", "old",
				"---", input, false, 1, new File(counters, "os.count").getPath());
		DirectoryMonitorSettings ot = new DirectoryMonitorSettings(0, null, input, 10, "OT.*\\.dat", "xod", "err", "old",
				"---", input, false, 1, new File(counters, "ot.count").getPath());
		Manager manager = new Manager();
		try {
			manager.dirSettings = new ArrayList<DirectoryMonitorSettings>(Arrays.asList(os, ot));
			manager.doTask();
			manager.dumpStatistics();

			assertTrue(new File(counters, "os.count").exists());
			assertTrue(new File(counters, "ot.count").exists());
		} finally {
			manager.stop();
		}
	}
}

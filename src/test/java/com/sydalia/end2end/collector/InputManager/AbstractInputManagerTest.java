package com.sydalia.end2end.collector.InputManager;

import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * A later run that adds a setting keeps the readers of the settings that stayed.
 */
public class AbstractInputManagerTest {

	private static class Manager extends AbstractInputManager {
		@Override
		protected boolean init() {
			return true;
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
}

package com.sydalia.storage.agent;

import static org.junit.Assert.*;

import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.storage.agent.adaptors.AdaptorException;
import com.sydalia.storage.agent.adaptors.InventoryAdaptorEMCCLAR;
import com.sydalia.storage.agent.adaptors.requests.InventoryAdaptorRequest;
import com.sydalia.storage.agent.logger.AspectLogger;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The storage agent's start on a copy of the site: the root.sh check passes, and its array
 * inventory goes as far as the native SYMAPI helper, which this machine does not have.
 */
public class StorageAgentSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		rootFolder = CommunicationRootFolder.getRootFolder();
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationConsts.reset();
	}

	@After
	public void restore() {
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationConsts.reset();
	}

	@Test
	public void agentPassesTheRootCheckAndStopsAtTheNativeHelper() throws Exception {
		assertTrue(new StorageMain("ST").checkRootSh());
		try {
			new InventoryAdaptorEMCCLAR().execute(new InventoryAdaptorRequest(AspectLogger.LoggerType.MAIN, null));
			fail("inventory without the native helper");
		} catch (AdaptorException e) {
			assertEquals("ClarList returned no answer", e.getMessage());
		}
	}
}

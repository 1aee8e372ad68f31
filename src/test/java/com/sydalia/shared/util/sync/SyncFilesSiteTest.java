package com.sydalia.shared.util.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.shared.util.sync.core.SyncFilesHandler;
import com.sydalia.shared.util.sync.core.SyncRegistryProperties;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The framework's sync files on a copy of the site (copy-general-files of in-sync-handler): the
 * DB2 focal point's sync file goes from tmp to etc once DB2's focal point is installed
 * (getInstalledSyncProduct), and its notify-only messages have their timeout in the registry.
 */
public class SyncFilesSiteTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"));
		CliSiteFixture.write(new File(m_site.site, "products/i3fp/db/ready.txt"), "0");
		// the sync folders are read from the working folder (SyncFilesHandler)
		FileUtils.copyDirectory(new File(m_site.site, "products/i3fp/sync/tmp"), new File("products/i3fp/sync/tmp"));
		new File("products/i3fp/sync/etc").mkdirs();
	}

	@After
	public void tearDown() throws Exception
	{
		FileUtils.deleteDirectory(new File("products/i3fp/sync"));
		SyncRegistryProperties.clearCache();
		m_site.close();
	}

	@Test
	public void theDb2SyncFileIsActiveOnceItsFocalPointIsInstalled() throws Exception
	{
		m_site.update("UPDATE PS_INLL_INSTALLATION SET INLL_DELETED = 'T' WHERE INLL_INPR_CODE = 'UD'");
		SyncFilesHandler.handleSyncFiles();
		assertFalse(new File("products/i3fp/sync/etc/1500_IN_UD_SYNC.xml").exists());

		m_site.update("UPDATE PS_INLL_INSTALLATION SET INLL_DELETED = 'F' WHERE INLL_INPR_CODE = 'UD'");
		SyncFilesHandler.handleSyncFiles();
		assertTrue(new File("products/i3fp/sync/etc/1500_IN_UD_SYNC.xml").exists());

		SyncRegistryProperties.clearCache();
		assertEquals(60000, SyncRegistryProperties.getInstance().getNotifyOnlyTimeout());
	}
}

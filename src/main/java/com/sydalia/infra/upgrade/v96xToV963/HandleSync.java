/*
 * Resets the sync state after the upgrade. On every node, all files except "MAIN_IN_SYNC_DIFF.xml"
 * are cleared from the sync etc and temp paths. On the main node only, each proxy's template
 * postfix is emptied and its proxy file is either deleted or re-added, and then a local sync is
 * started.
 */
package com.sydalia.infra.upgrade.v96xToV963;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.sync.core.SyncFilesHandler;
import com.sydalia.shared.util.sync.core.SyncRunner;

import java.io.File;

public class HandleSync
{
	private boolean m_isMain;
	
	public HandleSync(boolean isMain)
	{
		m_isMain = isMain;
	}
	
	public void doWork() throws PssInternalException
	{
		// This step runs on every node, before the main-only steps.
		deleteSyncFiles();
		
		if (m_isMain)
			handleProxySyncFiles();
		
		if (m_isMain)
			new SyncRunner(true, true, true, true).startLocalSync();
	}

	private void deleteSyncFiles() throws PssInternalException
	{
		deleteSyncFiles(SyncFilesHandler.FILES_ETC_PATH);
		deleteSyncFiles(SyncFilesHandler.FILES_TEMP_PATH);
	}

	private void deleteSyncFiles(String path) throws PssInternalException
	{
		File[] files = new File(path).listFiles();
		for (File file : files)
		{
			// Only "MAIN_IN_SYNC_DIFF.xml" is kept, and the result of each delete is ignored.
			if (!file.getName().equals("MAIN_IN_SYNC_DIFF.xml"))
				file.delete();
		}
	}

	private void handleProxySyncFiles() throws PssInternalException
	{
		for (DbProxy dbProxy : DbProxies.loadAll(true))
		{
			removeSyncSuffix(dbProxy);

			if (RegisteredProductInfrastructure.TYPE_MAIN.isInstalled(dbProxy))
			{
				String path = SyncFilesHandler.getProxyFile(dbProxy.getId());
				new File(path).delete();
				// File.delete reports failure only through its return value, so the file's
				// existence is checked again. A failure throws, which skips the remaining proxies
				// and the sync.
				if (new File(path).exists())
					throw new InfraException(null, "failed removing file " + path);
			}
			else
				SyncFilesHandler.addProxyFile(dbProxy.getId(), null);
		}
	}

	private void removeSyncSuffix(DbProxy dbProxy) throws PssInternalException
	{
		// The directory is created first so that the following setValue has a parent to write
		// into.
		QuickRegistry.createDir("/registry/products/infrastructure/sync/settings", dbProxy);
		QuickRegistry.setValue("/registry/products/infrastructure/sync/settings/proxy-template-postfix", "", dbProxy);
	}
}

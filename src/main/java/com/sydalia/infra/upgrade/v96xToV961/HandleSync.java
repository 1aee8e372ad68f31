/*
 * Resets synchronization state during the upgrade. The etc and temp sync folders are always
 * emptied, keeping only MAIN_IN_SYNC_DIFF.xml. When built with isMain true, it then resets each
 * proxy's sync file and template postfix and starts a local sync. The order matters: cleanup and
 * proxy handling happen first, so the sync starts from the cleared state.
 */
package com.sydalia.infra.upgrade.v96xToV961;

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
        deleteSyncFiles();

        if (m_isMain)
        {
            handleProxySyncFiles();
        }

        if (m_isMain)
        {
            new SyncRunner(true, true, true, true).startLocalSync();
        }
    }

    private void deleteSyncFiles() throws PssInternalException
    {
        // all files in etc path other than MAIN_IN_SYNC_DIFF.xml
        deleteSyncFiles(SyncFilesHandler.FILES_ETC_PATH);

        deleteSyncFiles(SyncFilesHandler.FILES_TEMP_PATH);
    }

    private void deleteSyncFiles(String path) throws PssInternalException
    {
        // Only direct children are checked. The boolean from delete is not checked here, so a file
        // that cannot be removed is silently kept.
        for (File file : new File(path).listFiles())
        {
            if (!file.getName().equals("MAIN_IN_SYNC_DIFF.xml"))
            {
                file.delete();
            }
        }
    }

    private void handleProxySyncFiles() throws PssInternalException
    {
        // Each proxy loaded by loadAll has its template postfix cleared before its sync file is
        // handled.
        for (DbProxy dbProxy : DbProxies.loadAll(true))
        {
            removeSyncSuffix(dbProxy);
            String path;
            // Proxies with the main component installed lose their proxy file; every other proxy
            // gets a proxy file added with a null second argument.
            if (RegisteredProductInfrastructure.TYPE_MAIN.isInstalled(dbProxy))
            {
                path = SyncFilesHandler.getProxyFile(dbProxy.getId());
                new File(path).delete();
                // The delete result is confirmed by checking that the file no longer exists. The
                // exception stops the loop, so later proxies are left unhandled.
                if (new File(path).exists())
                {
                    throw new InfraException(null, "failed removing file " + path);
                }
            }
            else
            {
                SyncFilesHandler.addProxyFile(dbProxy.getId(), null);
            }
        }
    }

    private void removeSyncSuffix(DbProxy dbProxy) throws PssInternalException
    {
        // The settings directory is created before a value is written under it.
        QuickRegistry.createDir("/registry/products/infrastructure/sync/settings", dbProxy);
        QuickRegistry.setValue("/registry/products/infrastructure/sync/settings/proxy-template-postfix", "", dbProxy);
    }
}

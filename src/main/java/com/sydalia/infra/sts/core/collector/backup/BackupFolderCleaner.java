/*
 * Limits how often a backup folder is cleaned. cleanBackupFolder builds a FolderCleaner from the
 * registry settings and runs it only when the wait interval has passed since the last clean
 * recorded for that folder path. Timestamps sit in a static table keyed by path, so all instances
 * for the same folder share one limit. forceClean resets the folder's timestamp to zero, so the
 * time check passes at once.
 */
package com.sydalia.infra.sts.core.collector.backup;

import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.sts.core.collector.FolderCleaner;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;

public class BackupFolderCleaner
{
    public static final String WAIT_BETWEEN_DISK_CHECK = "wait-between-disk-check";

    /**
     * Shared by every instance and keyed by folder path; a value of 0 means no clean has been
     * recorded.
     */
    private static volatile Hashtable<String, Long> m_lastDiskStatusCheck = new Hashtable<String, Long>();

    private String m_backupFolder;

    public BackupFolderCleaner(String backUpFolder) throws PssInternalException
    {
        m_backupFolder = backUpFolder;
    }

    public void cleanBackupFolder(long requiredSize, boolean forceClean) throws PssInternalException
    {
        if (forceClean)
        {
            clearLastDiskStatusCheck(m_backupFolder);
        }

        long backupHistoryExpiration = StsRegistrySettings.getInstance().getSettingLong("backup-history-expiration");
        long backupMaxTotalFilesSize = StsRegistrySettings.getInstance().getSettingLong("backup-max-total-files-size");
        int backupMaxTotalFilesNumber = StsRegistrySettings.getInstance().getSettingInt("backup-max-total-files-number");
        int waitBetweenDiskCheck = StsRegistrySettings.getInstance().getSettingInt(WAIT_BETWEEN_DISK_CHECK);

        // clean only if enough time has passed since the last check of this folder
        if (System.currentTimeMillis() > (getLastDiskStatusCheck() + waitBetweenDiskCheck))
        {
            FolderCleaner cleaner = new FolderCleaner(backupHistoryExpiration, backupMaxTotalFilesSize,
                    backupMaxTotalFilesNumber, m_backupFolder);
            cleaner.doClean(requiredSize);
            // The time is recorded only after doClean returns. If doClean throws, the old
            // timestamp stays, and the next call tries again.
            m_lastDiskStatusCheck.put(m_backupFolder, new Long(System.currentTimeMillis()));
        }
    }

    /**
     * On first sight of a folder this stores and returns 0. The first call therefore cleans. For
     * example, with a last check at 1000000 and a wait of 60000, cleaning runs again only once the
     * current time passes 1060000.
     */
    private long getLastDiskStatusCheck()
    {
        Long lastDiskStatusCheck = null;

        if (m_lastDiskStatusCheck.containsKey(m_backupFolder))
        {
            lastDiskStatusCheck = m_lastDiskStatusCheck.get(m_backupFolder);
            return lastDiskStatusCheck.longValue();
        }

        m_lastDiskStatusCheck.put(m_backupFolder, new Long(0));
        return 0;
    }

    private static void clearLastDiskStatusCheck(String backupFolder)
    {
        m_lastDiskStatusCheck.put(backupFolder, new Long(0));
    }
}

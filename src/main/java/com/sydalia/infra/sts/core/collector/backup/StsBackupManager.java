package com.sydalia.infra.sts.core.collector.backup;

import com.sydalia.infra.sts.core.collector.DataCell;
import com.sydalia.infra.sts.core.collector.StsQueue;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.sts.StsLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * This class holds the needed information about the ACTUAL backups saved in the queue folder. get units gives all the
 * units (which are the file names) stored in the folder and loadBackup(unitId) allows to load DataCell instances from
 * the files.
 */
public class StsBackupManager
{
    private String m_folder;
    private StsQueue m_queue;
    private HashSet<String> m_files;
    private HashMap<String, Integer> m_sentCount;

    public StsBackupManager(StsQueue queue, String folder)
    {
        m_folder = folder;
        m_queue = queue;
        m_sentCount = new HashMap<String, Integer>();
        m_files = loadCurrentFiles();
    }

    /**
     * Names of every entry already in the folder, so backups from earlier runs are available
     * through getUnits.
     */
    private HashSet<String> loadCurrentFiles()
    {
        HashSet<String> result = new HashSet<String>();
        File[] files = new File(m_folder).listFiles();
        if (files == null)
        {
            // folder doesn't exist
            return result;
        }
        for (File file : files)
        {
            result.add(file.getName());
        }
        return result;
    }

    /**
     * This method backup the queue to the backup folder.
     */
    public void backup()
    {
        try
        {
            backupWrapped();
        }
        catch (Exception e)
        {
            StsLogger.getQueue().warning("1001320", "Unable to backup queue.", null, e);
        }
    }

    private void backupWrapped() throws PssInternalException
    {
        // Forced clean sized to the whole queue, so the wait between disk checks cannot skip
        // making room before the queue is drained.
        new BackupFolderCleaner(m_folder).cleanBackupFolder(m_queue.getSizeBytes(), true);
        BackupFolderWriter backup = new BackupFolderWriter(m_folder);

        LinkedList<String> units = new LinkedList<String>();

        // Drains the queue completely. Each cell is removed before it is written, so a cell whose
        // write is refused for lack of space is dropped.
        while (m_queue.getInternalData().size() > 0)
        {
            String uniqueId = m_queue.getInternalData().keySet().iterator().next();
            DataCell dataCell = m_queue.removeFromQueue(uniqueId);
            String filePath = backup.writeData(dataCell.getData(), uniqueId);
            if (filePath != null)
            {
                m_files.add(uniqueId);
            }
            if (StsLogger.getQueue().isLoggerLevelEnabled(Level.FINE))
            {
                units.add(uniqueId);
                if (StsLogger.getQueue().isLoggerLevelEnabled(Level.FINER))
                {
                    StsLogger.getQueue().finer(
                        "backup " + dataCell.getData().length + " bytes from " + m_queue.getType() + " queue.");
                }
            }
        }

        if (StsLogger.getQueue().isLoggerLevelEnabled(Level.FINE))
        {
            StsLogger.getQueue().fine(
                "\nbackup " + m_queue.getType() + " units:\n" + new EnhancedList(units).toNiceString());
        }
    }

    /**
     * @return all the units (file names) saved in the folder of the queue.
     */
    public Collection<String> getUnits()
    {
        // The live set is returned, and later backup or remove calls change what the caller sees.
        return m_files;
    }

    /**
     * This method tries to load the backup with the given ID. This id is also used to count how many times we tried
     * to load this file.
     */
    public DataCell loadBackup(String id) throws PssInternalException
    {
        String path = m_folder + "/" + id;

        byte[] bytes;
        try
        {
            FileInputStream in = new FileInputStream(path);
            bytes = new EnhancedInputStream(in).loadToBuffer();
        }
        // we got exception, we check first if the file was deleted by the folder cleaner. In this case we
        // just return null and remove the id. In other case we throw exception.
        catch (Exception e)
        {
            // A missing file is taken as removed by the cleaner and yields null. A file that
            // exists but cannot be read is an error.
            if (new File(path).exists())
                throw new InfraException(e, "file exists, but failed to load");

            if (StsLogger.getQueue().isLoggerLevelEnabled(Level.FINE))
                StsLogger.getQueue().fine(path + " not exists, probably deleted by folder cleaner", e);

            remove(id, false);
            return null;
        }
        DataCell cell = new DataCell(bytes);
        updateSentCount(cell, id);
        return cell;
    }

    /**
     * The first load of an id gives the cell a count of 0, and each later load goes up by one. The
     * count is cleared only by remove.
     */
    private void updateSentCount(DataCell cell, String id)
    {
        Integer count = m_sentCount.get(id);
        if (count == null)
        {
            count = 0;
        }
        cell.setSentCount(count.intValue());
        m_sentCount.put(id, new Integer(count.intValue() + 1));
    }

    /**
     * Use this method to remove a backup data from this instance. It deletes it from the files list and, if deleteFile
     * is set, also from the file system. If the id is not found in this instance, it will return false.
     */
    public boolean remove(String id, boolean deleteFile)
    {
        boolean removed = m_files.remove(id);
        m_sentCount.remove(id);
        if (deleteFile)
        {
            String path = m_folder + "/" + id;
            File file = new File(path);
            // The result of delete is ignored. The return value reports only whether the id was in
            // the set.
            file.delete();
        }
        return removed;
    }
}

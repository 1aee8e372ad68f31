/*
 * Collects sync files and runs each as a SyncFileWorker task on a task pool, then reports whether
 * every one succeeded. Files must be added with addFile before doWork is called. Each doWork
 * builds its own pool and stops it when done.
 */
package com.sydalia.shared.util.sync.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncLogger;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SyncFilesWorker
{

    private LinkedList<SyncFileWorker> m_syncFiles = null;

    public SyncFilesWorker()
    {
        m_syncFiles = new LinkedList<SyncFileWorker>();
    }

    public void addFile(String fileName, boolean isFull)
    {
        SyncFileWorker syncFileWorker = new SyncFileWorker(new File(fileName), isFull);
        m_syncFiles.add(syncFileWorker);
    }


    public boolean doWork() throws PssInternalException
    {
        // A fresh pool named "sync-file" is created per call. The finally block stops it even when
        // waiting throws.
        TaskPoolSettings taskPoolSettings = new TaskPoolSettings("sync-file", 0, 5, 0);
        TaskPool taskPool = new TaskPool(taskPoolSettings);
        taskPool.start();
        try
        {
            return syncWorker(taskPool);
        }
        finally
        {
            taskPool.stop(0);
        }
    }

    /**
     * All tasks are queued before any wait, so they can run concurrently. The waits follow queue
     * order. A failed task does not stop the waits for the rest, and an empty list returns true.
     */
    private boolean syncWorker(TaskPool taskPool) throws PssInternalException
    {
        boolean success = true;
        List<SyncFileWorker> syncFileWorkers = new ArrayList<SyncFileWorker>();
        for (SyncFileWorker syncFileWorker : m_syncFiles)
        {
            SyncLogger.getLogger().fine("Adding sync file to pool " + syncFileWorker.getSyncFile().getName());
            syncFileWorkers.add(syncFileWorker);
            taskPool.addTask(syncFileWorker);
        }

        for (SyncFileWorker syncFileWorker : syncFileWorkers)
        {
            syncFileWorker.waitToComplete();
            SyncLogger.getLogger().fine("sync file handling completed " + syncFileWorker.getSyncFile());
            if (!syncFileWorker.getIsSuccess())
            {
                success = false;
            }
        }
        return success;
    }

}

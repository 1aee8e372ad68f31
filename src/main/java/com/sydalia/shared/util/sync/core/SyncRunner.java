/*
 * Runs local sync over the .xml files in the etc sync folder. Files are classified by priority,
 * sorted, and processed in batches, each batch on a SyncFilesWorker pool. A failure indicator file
 * is then written or removed. One static SynchronizedAction serializes runs across all instances,
 * and work happens only when the Controller allows the "Sync" task. startLocalSync runs the work
 * on a background thread or inline, depending on waitToComplete.
 */
package com.sydalia.shared.util.sync.core;

import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.SynchronizedAction;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sync.SyncLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.LinkedList;


public class SyncRunner implements Runnable
{

    /**
     * The same folder as SyncFilesHandler.FILES_ETC_PATH, without the trailing separator.
     */
    public static final String SYNC_PATH = "./products/i3fp/sync" + File.separator + "etc";

    private static Logger logger = LogService.loadLogger("com.sydalia.shared.sync",  null, "IN",  "INBA",  null, null, false, "infra.sync");

    public static final String CONTROLLER_TASK_NAME = "Sync";
    public static final String CONTROLLER_TASK_NAME_SYNC_TO_PW = "SyncToPw";
    public static final String MAIN = "MAIN";

    private static final String INFRA_PW_DIFF = "IN_PW_SYNC_DIFF";
    private static final String PW_FORESIGHT_DIFF = "PW_FS_SYNC_DIFF";
    private static final String INFRA_EVENTS = "IN_IN_SYNC_DIFF";
    private static final String INFRA_PW_NOTIFY = "IN_IN_SYNC_NOTIFY";
    private static final String DIM = "DIM";
    private static final String FILE_EXT = ".xml";
    private boolean m_includeMainToProxy;
    private boolean m_suppressError;
    private boolean m_waitToComplete;
    private boolean m_isFull;
    private static volatile SynchronizedAction m_synchronizer = new SynchronizedAction();

    public SyncRunner()
    {
        // Defaults: include main files, suppress errors, do not wait, not full.
        this(true, true, false, false);
    }

    public SyncRunner(boolean includeMainToProxy, boolean suppressError,
    		boolean waitToComplete, boolean isFull)
    {
        m_includeMainToProxy = includeMainToProxy;
        m_suppressError = suppressError;
        m_waitToComplete = waitToComplete;
        m_isFull = isFull;
    }

    /**
     * Runs a copy of this runner. Any exception is only logged, including the InfraException that
     * doWork throws when errors are not suppressed.
     */
    public void run()
    {
        try
        {
            SyncRunner fc = new SyncRunner(m_includeMainToProxy, m_suppressError,
            		m_waitToComplete, m_isFull);
            fc.doWork();
        }
        catch (Exception e)
        {
            SyncLogger.getLogger().warning("1001101", e);
        }
    }

    public void startLocalSync() throws PssInternalException
    {
        SyncRunner sync = new SyncRunner(m_includeMainToProxy, m_suppressError, m_waitToComplete, m_isFull);
        // Without waiting, the work runs on a thread named "SyncLaunch", so errors reach only the
        // log. With waiting, doWork runs inline and an unsuppressed failure propagates to the
        // caller.
        if(!m_waitToComplete)
        {
            Thread thread = new Thread(sync, "SyncLaunch");
            thread.start();
        }
        else
        {
            sync.doWork();
        }
    }

    /**
     * The lock is released on both the normal and the failure path, and also when the Controller
     * refuses. With suppression on, a failure asks the Controller to retest the task and is logged
     * at config level.
     */
    private void doWork() throws PssInternalException
    {
        try
        {
            m_synchronizer.lock();
            if (Controller.getInstance().canRun(SyncRunner.CONTROLLER_TASK_NAME))
            {
                LinkedList<SyncFile> syncFiles = getSyncFiles();
                // performSyncFiles starts a new batch whenever the priority changes. Batching by
                // priority therefore depends on this ordering placing equal priorities next to
                // each other.
                Collections.sort(syncFiles);
                performSyncFiles(syncFiles);
            }
            m_synchronizer.release();
        }
        catch (Exception e)
        {
            m_synchronizer.release();
            if (!m_suppressError)
            {
                throw new InfraException(e, "sync failed");
            }
            Controller.getInstance().reTest(SyncRunner.CONTROLLER_TASK_NAME);
            logger.config("1001101", "error in sync",null,e);
        }
    }

    private LinkedList<SyncFile> getSyncFiles() throws Exception
    {
        LinkedList<SyncFile> syncFiles = new LinkedList<SyncFile>();
        File root = new File(SYNC_PATH);
        if (root.exists())
        {
            for (File file : root.listFiles())
            {
            	getSyncFile(syncFiles, file);
            }
        }
        return syncFiles;
    }

    /**
     * Non-.xml files are ignored. The first match wins, and it is tested against the whole path.
     * MAIN must be tested first: "MAIN_IN_SYNC_DIFF.xml" also contains "IN_IN_SYNC_DIFF" and would
     * otherwise count as an events diff. Anything unmatched is PRODUCTS.
     */
    private void getSyncFile(LinkedList<SyncFile> syncFiles, File file)
    {
        String fileName = file.getPath();

        if (!fileName.endsWith(FILE_EXT))
        {
            return;
        }

        FilePriority filePriority = FilePriority.PRODUCTS;
        if (fileName.indexOf(MAIN) != -1)
        {
            filePriority = FilePriority.MAIN;
        }
        else if (fileName.indexOf(INFRA_PW_DIFF) != -1 || fileName.indexOf(INFRA_EVENTS) != -1)
        {
            filePriority = FilePriority.INFRA_PW_AND_EVENTS_DIFF;
        }
        else if (fileName.indexOf(INFRA_PW_NOTIFY) != -1)
        {
            filePriority = FilePriority.INFRA_PW_NOTIFY;
        }
        else if (fileName.indexOf(DIM) != -1)
        {
            filePriority = FilePriority.DIM;
        }

        SyncLogger.getLogger().fine("Adding sync file " + fileName);
        syncFiles.add(new SyncFile(fileName, filePriority));
    }


    /**
     * Each run of equal-priority files forms one batch, and a batch finishes before the next
     * begins. A failed batch marks the run as failed, but later batches still run. With no files
     * the indicator is deleted.
     */
    private void performSyncFiles(LinkedList<SyncFile> syncFiles) throws PssInternalException
    {
        SyncFilesWorker syncFilesWorker = null;
        boolean isSuccess = true;
        FilePriority lastFilePriority = null;

        for (SyncFile syncFile : syncFiles)
        {
            if (syncFile.getFileName().indexOf(MAIN) != -1 && !m_includeMainToProxy)
            {
                continue;
            }

            // Files of the same priority run together; a new priority starts a new batch
            if (syncFilesWorker == null || lastFilePriority == null || !lastFilePriority.equals(syncFile.getFilePriority()))
            {

                if (syncFilesWorker != null && !syncFilesWorker.doWork())
                {
                     isSuccess = false;
                }
                syncFilesWorker = new SyncFilesWorker();
                lastFilePriority = syncFile.getFilePriority();
            }

            SyncLogger.getLogger().fine("Adding sync file to worker "+syncFile.getFileName());

            // The full flag is true only for IN_PW_SYNC_DIFF, or PW_FS_SYNC_DIFF files, and only
            // when m_isFull is set. Since both branches pass m_isFull, with waitToComplete true
            // and isFull false an IN_PW_SYNC_DIFF file still gets false.
            if(m_waitToComplete && syncFile.getFileName().contains(INFRA_PW_DIFF))
            {
                syncFilesWorker.addFile(syncFile.getFileName(), m_isFull);
            }
            else if (m_isFull && (syncFile.getFileName().contains(INFRA_PW_DIFF) || syncFile.getFileName().contains(PW_FORESIGHT_DIFF)))
            {
                syncFilesWorker.addFile(syncFile.getFileName(), m_isFull);
            }
            else
            {
                syncFilesWorker.addFile(syncFile.getFileName(), false);
            }
        }

        // Flushes the last batch, which the loop only runs when a new priority appears.
        if (syncFilesWorker != null && !syncFilesWorker.doWork())
        {
             isSuccess = false;
        }

        handleIndicationFile(isSuccess);
    }

    /**
     * On failure, overwrites the indicator with the current epoch milliseconds as UTF-8 text; on
     * success, deletes it. I/O errors are swallowed, so the indicator cannot change the sync
     * result.
     */
    private void handleIndicationFile(boolean isSuccess)
    {
        try
        {
            File indFile = new File("./products/i3fp/sync/failure_indication");
            if (!isSuccess)
            {
                FileOutputStream fout = new FileOutputStream(indFile);
                fout.write(new Long(System.currentTimeMillis()).toString().getBytes("UTF-8"));
                fout.close();
            }
            else
            {
                indFile.delete();
            }
        }
        catch (Exception e)
        {

        }

    }

}

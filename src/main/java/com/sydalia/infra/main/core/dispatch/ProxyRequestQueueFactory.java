package com.sydalia.infra.main.core.dispatch;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one queue thread per proxy and requestor pair for this JVM; the map is unsynchronized, so
 * every access is limited to the main thread.
 */
public class ProxyRequestQueueFactory
{
    private static final String SEPERATOR     = "-";
    private static Map<String, ProxyRequestQueueThread> m_queueThreads = new HashMap<String, ProxyRequestQueueThread>();

    /**
     * returns request message queue for the proxy id supplied as a parameter. Within a particular JVM (and main.jar) this method will always return
     * the same instance of the <code>ProxyRequestQueueThread</code> class. JVM boundaries and firing of main.jar are crossed using backup with
     * <code>ProxyRequestQueueThread.backup</code> method. A backup file is stored in the products/i3fp/main/dispatch (BACKUP_FOLDER_NAME) directory
     * with a name according to the registered proxy. If the file is not found a new instance will be started.
     * 
     * @param proxyId the id of the proxy for which the returned instance is responsible/
     * @return a <code>ProxyRequestQueueThread</code> instance.
     * @throws PssInternalException throws a InfraException in case of error.
     */
    public static ProxyRequestQueueThread getRequestQueueInstance(Integer proxyId, ClientRequestorParameters clientRequestorParams)
        throws PssInternalException
    {
        verifyMainJvm();
        // The key is "proxyId-productCode-installationCode", e.g. "7-AB-1"; the same form names
        // the backup file.
        ProxyRequestQueueThread queueThread = m_queueThreads.get(getQueueThredId(proxyId, clientRequestorParams));
        if (queueThread == null)
        {
            queueThread = ProxyRequestQueueThread.getInstance(proxyId, clientRequestorParams);
            // The thread starts before the map entry is added, so a failing start leaves no entry
            // behind.
            new Thread(queueThread).start();
            m_queueThreads.put(getQueueThredId(proxyId, clientRequestorParams), queueThread);
        }
        return queueThread;
    }

    private static void verifyMainJvm() throws PssInternalException
    {
        // Both conditions are required; a call from any other JVM or thread throws.
        if (MainThread.isMainJvm() && MainThread.isMainThread())
        {
            return;
        }
        throw new InfraException(null, "ProxyRequestQueueFactory can be accessed only from the Main JVM and Main thread !!");
    }

    public static ProxyRequestQueueThread getRequestQueueInstance(File file) throws PssInternalException
    {
        verifyMainJvm();
        // Finds only queues already registered by recover or the other lookup; it never creates
        // one.
        ProxyRequestQueueThread queueThred = m_queueThreads.get(getQueueThreadId(file));
        if (queueThred == null)
        {
            throw new InfraException(null, "Queue was not found for backup file - " + file.getName());
        }
        return queueThred;
    }

    /**
     * constructs and returns queue Id key used within the queue interanl <code>Map</code> to access the queue threads.
     * 
     * @param proxyId id of proxy.
     * @param clientRequestorParams requestor parameters.
     * @return queue thread Id.
     */
    protected static String getQueueThredId(Integer proxyId, ClientRequestorParameters clientRequestorParams)
    {
        return proxyId + SEPERATOR + clientRequestorParams.getClientRequestorId();
    }

    /**
     * constructs and returns the queue thread key from it's backup file name.
     * 
     * @param file backup file.
     * @return queue thread Id.
     */
    private static String getQueueThreadId(File file)
    {
        String fileName = file.getName();
        // Strips the "queue-backup-" prefix, so "queue-backup-7-AB-1" yields the key "7-AB-1".
        return fileName.substring(ProxyRequestQueueThread.QUEUE_BACKUP_PREFIX.length());
    }

    /**
     * recovers all the request message queues from the backup folder.
     * 
     * @throws PssInternalException
     */
    public static void recover() throws PssInternalException
    {
        verifyMainJvm();
        File backupFolder = new File(ProxyRequestQueueThread.BACKUP_FOLDER_NAME);
        if (backupFolder.exists())
        {
            // Each file is loaded separately; one that fails is logged and skipped, and the rest
            // are still recovered.
            for (File file : backupFolder.listFiles())
            {
                try
                {
                    ProxyRequestQueueThread requestQueue = ProxyRequestQueueThread.loadQueueFromBackup(file);
                    new Thread(requestQueue).start();
                    m_queueThreads.put(getQueueThreadId(file), requestQueue);
                    MainDispatchLogger.getLogger().fine("Request message queue was loaded succesfuly from backup file - " + file.getName());
                }
                catch (PssInternalException e)
                {
                    MainDispatchLogger.getLogger().severe("1002805", e);
                }
            }
        }
    }
}

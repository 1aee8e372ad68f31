package com.sydalia.infra.main.core.dispatch;

import com.sydalia.infra.message.entities.JaxbError;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class enables the queuing of request messages to be sent to the proxy. A proxy might be temporarily unavailable
 * during the period of the communication but we don't want to loose any messages during that period. The class
 * periodically checks for pending requests that are waiting on the queue and send them. If the send fails, the message
 * will stay in the queue and will be sent in one of the next retries; only when the message is successfully sent is it
 * removed from the queue.
 * <p>
 * The backup file is stored in the BACKUP_FOLDER_NAME folder with a file name according to
 * 'QUEUE_BACKUP_PREFIX'-proxy id-product code-installation code.
 * 
 */

public class ProxyRequestQueueThread implements Runnable, Serializable
{
    private static final long                serialVersionUID   = -1761127123693644460L;
    public static final  String      QUEUE_BACKUP_PREFIX  = "queue-backup-";
    /**
     * Not final, so this relative path can be reassigned; it resolves against the process working
     * directory.
     */
    public static        String      BACKUP_FOLDER_NAME   = "products/i3fp/main/dispatch";
    private              Integer                            m_proxyId;
    private              ClientRequestorParameters          m_clientRequestorParams;
    /**
     * The queue is serialized with this object, so the backup file holds every pending message.
     */
    private              Queue<ProxyRequestMessage>         m_queue = new ConcurrentLinkedQueue<ProxyRequestMessage>();
    /**
     * Not volatile; a kill set by another thread may not be seen by the run loop right away.
     */
    private              boolean                            m_killed = false;

    /**
     * This method will accept a proxy Id and will try to load queue object from it's backup file. If no backup file is found
     * then a new queue instance will be created.
     * 
     * @param proxyId Id of the proxy.
     * @param clientRequestorParams
     *            parameters that were used for construction of the client requestor.
     * @return queue instance.
     * @throws PssInternalException this exception will represent any problem found on loading the queue instance.
     */
    public static ProxyRequestQueueThread getInstance(Integer proxyId, ClientRequestorParameters clientRequestorParams) throws PssInternalException
    {
        // An existing backup takes priority, so pending messages survive a restart.
        ProxyRequestQueueThread proxyRequestQueueThread = loadQueueFromBackup(proxyId, clientRequestorParams);
        if (proxyRequestQueueThread == null)
        {
            proxyRequestQueueThread = new ProxyRequestQueueThread(proxyId, clientRequestorParams);
        }
        return proxyRequestQueueThread;
    }

    /**
     * constractor for private use.
     * @param proxyId the id of the proxy which is the target of the communication by this instance.
     */
    private ProxyRequestQueueThread(Integer proxyId, ClientRequestorParameters clientRequestorParams)
    {
        m_proxyId = proxyId;
        m_clientRequestorParams = clientRequestorParams;
    }

    /**
     * load pending message from backup file. The file name is formatted according to the proxy Id to which the messages in the backup are designated.
     * The file is opened and serialized from bytes to the returned <code>ProxyRequestQueueThread</code>.
     * 
     * @param proxyId id of the proxy.
     * @return queue thread with initialized message queue, or <code>null</code> if no backup file exists.
     * @throws PssInternalException on IO or deserialization error.
     */
    private static ProxyRequestQueueThread loadQueueFromBackup(Integer proxyId, ClientRequestorParameters clientRequestorParams)
        throws PssInternalException
    {
        File file = new File(getBackupFileName(proxyId, clientRequestorParams));
        return loadQueueFromBackup(file);
    }

    protected static ProxyRequestQueueThread loadQueueFromBackup(File file) throws PssInternalException
    {
        try
        {
            // A missing file means there is no backup, and null is returned instead of an error.
            if (!file.exists())
            {
                return null;
            }
            InputStream inputStream = new FileInputStream(file);

            ObjectInputStream objInputSream = new ObjectInputStream(inputStream);
            // Restores the full thread object, including its proxy id, parameters and pending
            // queue.
            ProxyRequestQueueThread result = (ProxyRequestQueueThread)objInputSream.readObject();
            objInputSream.close();
            return result;
        }
        catch (IOException e)
        {
            MainDispatchLogger.getLogger().severe("1002805", e);
            throw new InfraException(e, "Error loading queue backup from file");
        }
        catch (ClassNotFoundException e)
        {
            MainDispatchLogger.getLogger().severe("1002805", e);
            throw new InfraException(e, "Error loading queue backup from file");
        }
    }

    /**
     * main runable method of the thread.
     */
    public void run()
    {
        // Polls without end until destroy sets the kill flag.
        while (!killed())
        {
            handleNextMessage();
        }
    }

    /**
     * creates a valid death of the thread instance.
     * @return <code>true</code> if the thread was commanded to be vanished. <code>false</code> while it's safe to keep it alive.
     */
    private boolean killed()
    {
        return m_killed;
    }

    /**
     * sleep for some period until the next handling of a message.
     */
    private void waitRetryIterval()
    {
        // Sleep defaults to 60000 ms, one minute, when the registry value cannot be read.
        int sleepMillis = 60000;
        try
        {
            sleepMillis = QuickRegistry.getValueInt("/registry/products/infrastructure/main/settings/dispatcher/queue-sleep-interval");
        }
        catch (PssInternalException e)
        {
        }
        try
        {
            Thread.sleep(sleepMillis);
        }
        catch (InterruptedException e)
        {
            MainDispatchLogger.getLogger().severe("1002804", e);
        }
    }

    /**
     * consumes messages from the pending messages queue.
     */
    private void handleNextMessage()
    {
        ProxyRequestMessage message;
        // Peek, not poll: the head stays queued until a send succeeds, so a failure keeps the
        // message.
        if ((message = m_queue.peek()) != null)
        {
            try
            {
                // A thrown exception is logged with no wait, so the same head is retried right
                // away on the next loop.
                ProxyResponseMessage response = RequestDispatcher.sendAndReceive(m_proxyId, message);
                // the message is removed only if the send to the proxy succeeded; otherwise it is retried later.
                if (!response.hasError())
                {
                    // A JaxbError reply counts as delivered: it is logged and the message is still
                    // removed, since resending would not help.
                    if (response.getResponse() instanceof JaxbError)
                    {
                        MainDispatchLogger.getLogger().severe("1002808", new Exception(((JaxbError)response.getResponse()).getDescription()));
                    }
                    // The backup file is not rewritten after removal; syncBackup only deletes it
                    // once the queue is empty.
                    m_queue.remove(message);
                    syncBackup();
                }
                else
                {
                    MainDispatchLogger.getLogger().warning("1002809", response.m_exception);
                    // Waits only after a failed send; successful sends go straight on to the next
                    // message.
                    waitRetryIterval();
                }
            }
            catch (PssInternalException e)
            {
                MainDispatchLogger.getLogger().severe("1002806", e);
            }
        }
        // the queue is empty: sync the backup file and sleep 2 seconds.
        else
        {
            try
            {
                syncBackup();
                // An empty queue is polled every 2 seconds.
                Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {
                MainDispatchLogger.getLogger().severe("1002804", e);
            }
            catch (PssInternalException e)
            {
                MainDispatchLogger.getLogger().severe("1002806", e);
            }
        }
    }

    /**
     * returns the queue instance.
     * 
     * @return queue instance.
     */
    private Queue<ProxyRequestMessage> getQueue()
    {
        return m_queue;
    }

    /**
     * adds a request message to the queue.
     * 
     * @param proxyRequestMessage the actual request message.
     * @throws PssInternalException backup failed.
     */
    public void addMessage(ProxyRequestMessage proxyRequestMessage) throws PssInternalException
    {
        getQueue().add(proxyRequestMessage);
        // The backup is written after each add, so a new message is persisted before this method
        // returns.
        backup();
        MainDispatchLogger.getLogger().fine("Dispatcher queue " + m_clientRequestorParams.getClientRequestorId() + "-" + m_proxyId
                + ", message added and queue backup done.");
    }

    /**
     * Removes the head of the queue even if it is not relevant any more (e.g. proxy was renamed)
     * @throws PssInternalException backup failed
     */
    public void removeHeadMessage() throws PssInternalException
    {
        // Does nothing on an empty queue instead of letting remove throw.
        if (m_queue.peek()==null)
        {
            return;
        }
        m_queue.remove();
        syncBackup();
        MainDispatchLogger.getLogger().fine("Dispatcher queue " + m_clientRequestorParams.getClientRequestorId() + "-" + m_proxyId
                + ", head message was removed.");
    }
    
    /**
     * returns queue status as simple text. This current implementation outputs the messages in the queue and additional
     * meta data information as string.
     * 
     * @return queue status and meta data in a form of a string. No parsing is expected so no standardizing or messages tokenizing is done.
     * @throws PssInternalException Something went wrong while getting the queue info.
     */
    public String getQueueInfo() throws PssInternalException
    {
        // Reading the size walks the whole concurrent queue, so this costs time linear in the
        // queue length.
        StringBuffer sb = new StringBuffer();
        sb.append("Queue backup file - ").append(getBackupFileName(m_proxyId, m_clientRequestorParams)).append("\n ");
        if (m_queue.peek() != null)
        {
            sb.append("Queue size - ").append(m_queue.size()).append("\n");
            for (ProxyRequestMessage message : m_queue)
            {
                sb.append("Message pending - ").append(message.toString());
                sb.append("\n");
            }
        }
        else
        {
            sb.append("Queue is empty ");
        }
        MainDispatchLogger.getLogger().fine(sb.toString());
        return sb.toString();
    }

    /**
     * serializes this object to a file.
     * @throws PssInternalException incase of IO exception.
     */
    private synchronized void backup() throws PssInternalException
    {
        File file = new File(getBackupFileName(m_proxyId, m_clientRequestorParams));
        try
        {
            // Overwrites any earlier backup with the full current state.
            OutputStream outputStream = new FileOutputStream(file);
            ObjectOutputStream objOutputStream = new ObjectOutputStream(outputStream);
            objOutputStream.writeObject(this);
            objOutputStream.close();
        }
        catch (IOException e)
        {
            MainDispatchLogger.getLogger().severe("1002807", e);
            throw new InfraException(e, "Error backing up the message queue to a file");
        }
    }

    /**
     * construct the name of the file in which the backup is stored.
     * 
     * @param proxyId
     *            the proxy whose ID is concatenated to the file name.
     * @param clientRequestorParams
     *            requestor parameters
     * @return string representing the name including the folder path.
     * @throws PssInternalException general for any failure to construct the file name.
     */
    public static String getBackupFileName(Integer proxyId, ClientRequestorParameters clientRequestorParams) throws PssInternalException
    {
        File dir = new File(BACKUP_FOLDER_NAME);
        if (!dir.exists())
        {
            // Creates only the last directory level; if a parent is missing this fails quietly and
            // the later file write throws.
            dir.mkdir();
        }
        return BACKUP_FOLDER_NAME + "/" + QUEUE_BACKUP_PREFIX +
                ProxyRequestQueueFactory.getQueueThredId(proxyId, clientRequestorParams);
    }

    /**
     * destroys the m_queue thread includes backup file handling.
     * @throws PssInternalException backup failed.
     */
    public void destroy() throws PssInternalException
    {
        // Writes the backup first, then deletes it if the queue is empty, so only a non-empty
        // queue leaves a file behind.
        backup();
        syncBackup();
        m_killed = true;
    }

    /**
     * performs a lock on the Queue and delete backup file if the queue is empty.
     * 
     * @throws PssInternalException Something went wrong while deleting the backup file.
     */
    private void syncBackup() throws PssInternalException
    {
        synchronized (m_queue)
        {
            // The backup file is deleted only when nothing is pending.
            if (m_queue.size() == 0)
            {
                File backupFile = new File(getBackupFileName(m_proxyId, m_clientRequestorParams));
                if (backupFile.exists())
                {
                    MainDispatchLogger.getLogger().fine("Dispatcher queue " + m_clientRequestorParams.getClientRequestorId() + "-" + m_proxyId
                            + " is empty, backup file deleted.");
                    boolean rc = backupFile.delete();
                    if (!rc)
                    {
                        throw new InfraException(new Exception("Problem deleting the backup file"), "Problem deleting the backup file");
                    }
                }
            }
        }
    }
}

/*
 * Collects per-client-ip activity counters for the thin server and writes them to the audit
 * logger. Callers reach the current collector through getInstance, which stays null until
 * initOnlyOnce runs. Each report call finds or creates the AuditRecord for its ip in a shared map
 * and forwards the event to it. dump swaps in a fresh collector, waits, then logs the old one's
 * sorted records followed by its queue timing totals.
 */
package com.sydalia.infra.thin.core.server.security;

import com.sydalia.infra.thin.ThinServerLogger;
import com.sydalia.infra.thin.core.server.ThinServerQueue;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.EnhancedTime;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

public class AuditLog
{
    /**
     * Replaced wholesale by dump; volatile so that report threads see the new collector once the
     * swap is made.
     */
    private static volatile AuditLog m_instance;

    public static void initOnlyOnce() throws PssInternalException
    {
        m_instance = new AuditLog();
    }

    public static AuditLog getInstance()
    {
        return m_instance;
    }
 
    /**
     * Keyed by ip and guarded by the lock taken in getRecord; each record synchronizes its own
     * updates.
     */
    private HashMap<String, AuditRecord> m_records;
    /**
     * Sum of the queue times passed to reportConsume and the number of those calls, both updated
     * under this object's lock; dumpQueueData divides the first by the second.
     */
    private long m_queueTime;
    private long m_consumes;
    
    public AuditLog()
    {
        m_records = new HashMap<String, AuditRecord>();
        m_queueTime = 0;
        m_consumes = 0;
    }

    public void reportConnection(String ip)
    {
        AuditRecord record = getRecord(ip);
        record.reportConnection();
    }



    /**
     * Synchronized so that two threads reporting the same new ip share one record, instead of each
     * putting its own and one thread's counts being lost.
     */
    private synchronized AuditRecord getRecord(String ip)
    {
        AuditRecord record = m_records.get(ip);
        if ( record == null )
        {
            record = new AuditRecord(ip);
            m_records.put(ip, record);
        }
        return record;
    }

    public void reportUser(String ip, String user)
    {
        AuditRecord record = getRecord(ip);
        record.reportUser(user);
    }

    public void reportDataTrunc(String ip)
    {
        AuditRecord record = getRecord(ip);
        record.reportDataTrunc();
    }

    public void reportError(String ip, Throwable error)
    {
        AuditRecord record = getRecord(ip);
        record.reportError(error);
    }

    public void reportBytes(String ip, int amount)
    {
        AuditRecord record = getRecord(ip);
        record.reportBytes(amount);
    }

    public static void dump() throws PssInternalException
    {
        //
        //  put new instance to make sure that any operations running
        //  on old hash map, will not create new data sets
        //
        AuditLog previos = m_instance;
        m_instance = new AuditLog();

        //
        //  wait to make sure no one else is on the old hash map
        //
        EnhancedTime.sleep(10000);
        previos.dumpWorker();
    }

    public String getDump() throws PssInternalException
    {
        LinkedList<AuditRecord> records = new LinkedList<AuditRecord>();
        records.addAll(m_records.values());
        // Sorted by AuditRecord.getRisk, so records with fewer connections are printed first.
        Collections.sort(records);
        StringBuilder result = new StringBuilder();
        result.append("Audit data:\n");
        for ( AuditRecord record : records )
        {
            record.print(result);
        }
        
        dumpQueueData(result);
        
        return result.toString();
    }

    private void dumpWorker() throws PssInternalException
    {
        String data = getDump();
        // The dump text is passed both as the message argument and as its single parameter.
        ThinServerLogger.getAudit().config("1000026", data, new Object[] { data });
    }
    
    private void dumpQueueData(StringBuilder result)
    {
        long average = 0;
        if ( m_consumes > 0 )
        {
            // Integer division, so a queue time of 25 over 4 consumes gives an average of 6. With
            // no consumes the average stays 0 and no division happens.
            average = m_queueTime/m_consumes;
        }
        
        // The queue size is read live from ThinServerQueue when the dump is built, not from this
        // collector.
        result.append("\n Queue time: " + m_queueTime + " consumes: " + m_consumes + " average: " + average + " size: " + ThinServerQueue.getInstance().getSize());
    }

    public synchronized void reportConsume(long queueTime)
            throws PssInternalException
    {
        m_queueTime+=queueTime;
        m_consumes++;
    }

    
}

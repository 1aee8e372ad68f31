/*
 * Accumulates one client ip's activity: connection and byte counts, distinct user names, distinct
 * error traces and a truncation flag, stamped with the record's creation time. Update methods
 * synchronize on the record. print renders it as one RECORD_START to RECORD_END block, and records
 * sort by a cached risk key.
 */
package com.sydalia.infra.thin.core.server.security;

import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;

public class AuditRecord implements Comparable<AuditRecord>
{

    /**
     * Creation time in epoch milliseconds, printed as START_TIME.
     */
    private long m_time;
    private int m_connections;
    private int m_bytes;
    private String m_ip;
    private HashSet<String> m_users;
    /**
     * Sets, so a repeated user name or an identical stack trace is kept only once.
     */
    private HashSet<String> m_errors;
    private boolean m_dataTrunc;
    /**
     * Cached sort key; null until getRisk first runs.
     */
    private String m_risk;

    public AuditRecord(String ip)
    {
        m_time = System.currentTimeMillis();
        m_ip = ip;
        m_users = new HashSet<String>();
        m_errors = new HashSet<String>();
        m_dataTrunc = false;
    }

    public synchronized void reportConnection()
    {
        m_connections++;
    }

    /**
     * Pads the connection count to nine digits so that text order matches numeric order, then
     * appends a space and the ip; 5 connections gives "000000005 " followed by the ip. The key is
     * built once, so connections counted after the first call do not change a record's rank.
     */
    public String getRisk()
    {
        if ( m_risk == null )
        {
            String risk = String.format("%09d", m_connections);
            risk += " " + m_ip;
            m_risk = risk;
        }

        return m_risk;
    }

    @Override
    public int compareTo(AuditRecord other)
    {
        // Records with equal connection counts fall back to ip string order, because the ip is
        // part of the key.
        return getRisk().compareTo(other.getRisk());
    }

    public void print(StringBuilder result)
    {
        result.append("RECORD_START IP:");
        result.append(m_ip);
        result.append(", CONNECTIONS:");
        result.append(m_connections);
        result.append(", BYTES:");
        result.append(m_bytes);
        result.append(", START_TIME:");
        result.append(m_time);
        result.append(", USERS:");
        result.append(getUsers());
        result.append(", TRUNC:");
        result.append(m_dataTrunc);
        result.append(", ERRORS:");
        // With no errors the text NO is followed by RECORD_END on the same line. With errors, the
        // traces come on their own lines.
        if ( m_errors.size() == 0 )
        {
            result.append("NO ");
        }
        else
        {
            result.append("YES\n");
            String errors = new EnhancedSet<String>(m_errors).toNiceString("\nNEXT ERROR'n");
            result.append(errors);
            result.append("\n");
        }
        result.append("RECORD_END\n");
    }

    private String getUsers()
    {
        return '"' + new EnhancedSet<String>(m_users).toNiceString() + '"';
    }

    public synchronized void reportBytes(int amount)
    {
        m_bytes+=amount;
    }

    public synchronized void reportUser(String user)
    {
        m_users.add(user);
    }

    public synchronized void reportDataTrunc()
    {
        m_dataTrunc = true;
    }

    public synchronized void reportError(Throwable error)
    {
        // The stored text is the exception's stack trace, so the same failure reported twice adds
        // one entry.
        m_errors.add(PssInternalException.getMessageStackTrace(error, false));
    }

}

/*
 * Keeps one SyncStatus per SyncUniqueKey so that callers using the same key coordinate through one
 * shared status object. waitAndCheckIfToRunSync creates or fetches that status and then waits on
 * it. syncFinished reports completion to it and needs an earlier waitAndCheckIfToRunSync with the
 * same key to have created it. Lookup uses the key's equals and hashCode.
 */
package com.sydalia.shared.util.sync.core;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;

public class SyncSemaphore
{
    private static volatile Hashtable<SyncUniqueKey, SyncStatus> m_syncSemaphore = new Hashtable<SyncUniqueKey, SyncStatus>();

    public static boolean waitAndCheckIfToRunSync(SyncUniqueKey syncUniqueKey, boolean isWaitToComplete, boolean isSuppressError) throws PssInternalException
    {
        // The wait happens outside the class lock, so a waiter does not block other keys or
        // syncFinished.
        SyncStatus status = getSyncStatus(syncUniqueKey);
        return status.waitAndCheckIfToRunSync(isWaitToComplete, isSuppressError);
    }

    public static synchronized void syncFinished(SyncUniqueKey syncUniqueKey, Throwable error) throws PssInternalException
    {
        SyncStatus status = m_syncSemaphore.get(syncUniqueKey);
        status.completed(error);
    }

    /**
     * Synchronized so that two threads arriving with the same new key share one status instead of
     * each creating its own.
     */
    private static synchronized SyncStatus getSyncStatus(SyncUniqueKey syncUniqueKey)
    {
        SyncStatus status = m_syncSemaphore.get(syncUniqueKey);
        if (status == null)
        {
        	status = new SyncStatus();
            m_syncSemaphore.put(syncUniqueKey, status);
        }
        return status;
	}
}

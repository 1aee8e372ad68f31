/*
 * Thread that performs one main-to-proxy sync for one proxy through SyncProxy.syncToProxy, using
 * the flags given to the constructor. A PssInternalException is logged as severe and not passed
 * on, so run ends normally after a failed sync.
 */
package com.sydalia.shared.util.sync.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncLogger;
import com.sydalia.shared.util.sync.SyncProxy;

public class SyncMainToProxyTask extends Thread
{

    private int m_proxyId;
    private boolean m_isFull;
    private boolean m_includingProxyToAll;
    private boolean m_waitToComplete;

    public SyncMainToProxyTask(boolean isFull, int proxyId, boolean includingProxyToAll, boolean waitToComplete)
    {
        m_proxyId =proxyId;
        m_includingProxyToAll = includingProxyToAll;
        m_isFull = isFull;
        m_waitToComplete = waitToComplete;
    }


    public void run()
    {
        try
        {
            SyncProxy.syncToProxy(m_proxyId, true, m_includingProxyToAll, m_isFull, true, m_waitToComplete);
        }
        catch (PssInternalException e)
        {
            SyncLogger.getLogger().severe("1001104", e);
        }
    }
}

/*
 * Watches the parallel GUI session of a setup process from a background thread. Outside the main
 * JVM it exits at once. Otherwise, every five seconds, it looks up the session id and stops when
 * there is none; when the session has expired it signals a session error and stops.
 */
package com.sydalia.infra.files.core;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.parallel.ParallelRequest;
import com.sydalia.infra.setup.core.parallel.ParallelSession;
import com.sydalia.infra.setup.core.parallel.ParallelSessions;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.requests.parallel.RequestParallelEnd;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.EnhancedTime;

public class GuiSessionCheckThread extends Thread
{
    private SetupProcess    m_process;
    private boolean         m_stop;

    public GuiSessionCheckThread(SetupProcess process) throws PssInternalException
    {
        m_process = process;

        m_stop = false;
    }

    @Override
    public void run()
    {
        try
        {
            if (!MainThread.isMainJvm())
            {
                return;
            }

            // Poll the session until it ends or expires
            while(!m_stop)
            {
                check();

                EnhancedTime.sleep(5000);
            }
        }
        catch (Throwable e)
        {
            // A Throwable from check() or the sleep ends the loop and is only logged.
            SetupLogger.getLogger().warning("1002058", "check failed", null, e);
        }
    }

    private void check() throws PssInternalException
    {
        String sessionId = ParallelRequest.getSessionId(m_process.getGuiApi(), m_process.getParameters());
        if (sessionId == null)
        {
            m_stop = true;
            return;
        }

        ParallelSession session = ParallelSessions.getInstance().getSession(sessionId);

        // An expired session is reported once, because m_stop then ends the polling.
        if (session.isExpired(false))
        {
            RequestParallelEnd.signalSessionError(sessionId);

            m_stop = true;
        }
    }

    /**
     * The running thread sees the flag only when its current check and sleep end, so it may take
     * up to five seconds to exit.
     */
    public void stopCheck()
    {
        m_stop = true;
    }
}

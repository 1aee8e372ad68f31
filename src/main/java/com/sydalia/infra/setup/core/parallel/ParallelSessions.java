/*
 * Keeps a single process-wide list of ParallelSession objects and routes each incoming
 * ParallelRequest through it. update calls updateWorker, which holds the instance lock while it
 * drops timed-out sessions, offers the request to every remaining session, and adds a new session
 * when none claimed it and the request has a setup process. An exception from a session's update
 * leaves updateWorker with the current state attached. update then retries it after a pause, or
 * wraps it in an InfraException. getSession finds a session by id under the same lock.
 */
package com.sydalia.infra.setup.core.parallel;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.EnhancedTime;

import java.util.Iterator;
import java.util.LinkedList;

public class ParallelSessions {

    // private members
    private static volatile ParallelSessions m_instance = null;
    /**
     * Read and changed only inside the synchronized updateWorker and getSession. toString is not
     * synchronized itself but is called from updateWorker while the lock is held.
     */
    private LinkedList<ParallelSession> m_sessions = new LinkedList<ParallelSession> ();

    // constructors
    private ParallelSessions ()
    {
    }

    // interface to other methods
    public static synchronized ParallelSessions getInstance ()
        throws PssInternalException
    {
        if (m_instance == null)
        {
            m_instance = new ParallelSessions ();
        }
        return m_instance;
    }

    public void update (ParallelRequest newRequest)
        throws PssInternalException
    {
        // wait in loop when the setup-parameter queue-parallel-installations is true
        while (true)
        {
            try
            {
                // update or add session - one time and out if successful
                updateWorker (newRequest);
                return;
            }
            catch (Exception e)
            {
                if (isWaitLoop (newRequest, e))
                {
                    SetupLogger.trace ("parallel installation is colliding with this installation, retry in 30 seconds");
                    // update itself is not synchronized, so the 30-second sleep happens after
                    // updateWorker has released the lock and other requests can proceed meanwhile.
                    // The retry has no upper bound and repeats as long as isWaitLoop returns true.
                    EnhancedTime.sleep (30 * 1000);
                }
                else
                {
                    // Any other exception, including runtime exceptions, ends the loop wrapped as
                    // "parallel error".
                    throw new InfraException (e, "parallel error");
                }
            }                
        }
    }

    /**
     * Retries only when the exception carries internal data under "parallel-error" and the
     * request's process has "queue-parallel-installations" set to true. That parameter defaults to
     * false, so queueing must be switched on explicitly.
     */
    private boolean isWaitLoop (ParallelRequest newRequest, Exception e)
            throws PssInternalException
    {
        // do not loop when not parallel
        if (PssInternalException.getInternalData (e, "parallel-error") == null) return false;

        // do not loop when the queue parameter is not set
        if (!newRequest.getSetupProcess ()
			.getParameters ()
			.getParameterValueAsBooleanWithDefault ("queue-parallel-installations", false))
        {
            return false;
        }

        return true;
    }

    public synchronized void updateWorker (ParallelRequest newRequest)
        throws PssInternalException
    {
        // try to update
        boolean sessionFound = false;
        Iterator<ParallelSession> informations = m_sessions.iterator ();
        while (informations.hasNext ())
        {
            // check for expired sessions
            ParallelSession existingSession = informations.next ();
            // Pruning passes forRemove true, so only timeouts remove sessions. A session that has
            // ended but is still within its ttl stays in the list and is skipped by its own
            // update.
            if (existingSession.isExpired (true))
            {
                informations.remove ();
                continue;
            }

            // update the session
            try
            {
                // The loop goes on after a match, so every remaining session sees the request and
                // the other sessions run their collision checks against it.
                if (existingSession.update (newRequest))
                {
                    sessionFound = true;
                }
            }
            catch (PssInternalException e)
            {
                // The session list and the request are attached to the exception before
                // rethrowing. The list may already have been partly pruned.
                e.addLogAdditionalParameter (toString ());
                e.addLogAdditionalParameter (newRequest.toString ());
                SetupLogger.getLogger ().fine ("parallel status after error " + toString ());
                throw e;
            }
        }

        // no session exists, add
        if (!sessionFound)
        {
            // A request that no session claimed and that has no setup process is not recorded at
            // all.
            if (newRequest.getSetupProcess () != null)
            {
                m_sessions.add (new ParallelSession (newRequest));
            }
        }

        // trace
        SetupLogger.getLogger ().fine ("parallel status " + toString ());
    }

    public String toString ()
    {
        String result = "existing sessions:\n";
        for (ParallelSession session : m_sessions)
        {
            result += session + "\n\n";
        }
        return result;
    }

    public synchronized ParallelSession getSession (String sessionId)
            throws InfraException
    {
        for (ParallelSession session : m_sessions)
        {
            if (session.getSessionId ().equals (sessionId)) return session;
        }
        // Throws instead of returning null. Sessions that have expired but not yet been pruned are
        // still found.
        throw new InfraException (null, "session " + sessionId + " not found");
    }
}

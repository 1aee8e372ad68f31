/*
 * Tracks the setup processes of one client session so that requests from other sessions can be
 * checked against them for parallel installation. The constructor keeps the session id and client
 * machine, then passes the first request to update. Because the ids match, update hands it to
 * updateIdentical, which stores the request's action and setup process. Later requests with the
 * same id refresh the session. Requests from any other session are checked against each stored
 * process, but only when the "parallel-check" setting is on and this session is neither in an
 * items action nor expired.
 */
package com.sydalia.infra.setup.core.parallel;

import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.EnhancedTime;

import java.util.LinkedList;

public class ParallelSession {

    // private members
    private String m_sessionId;
    private String m_clientMachine;
    private ParallelAction m_action;
    private long m_lastActiveTime;
    /**
     * One entry per distinct process seen in this session. An entry is added only when no existing
     * entry matches the request and the request carries a setup process.
     */
    private LinkedList<ParallelInformation> m_processes = new LinkedList<ParallelInformation> ();

    // constructors
    public ParallelSession (ParallelRequest request)
        throws PssInternalException
    {
        // remember request data
        m_sessionId = request.getSessionId ();
        m_clientMachine = request.getClientMachine ();
        update (request);
    }

    // interface to other methods
    public boolean update (ParallelRequest newRequest)
        throws PssInternalException
    {
        // try identical
        if (updateIdentical (newRequest))
        {
            // True means the request belonged to this session, which tells ParallelSessions not to
            // create a new session for it.
            return true;
        }

        // don't start new process from item request, it must happen in the context
        // of an active session
        if (ParallelAction.ACTION_ITEMS.equals (m_action)) return false;

        // no identical found, check for expired
        boolean expired = isExpired (false);
        // Reaching here means the request comes from another session and this session is not in an
        // items action. Because forRemove is false, an ended session counts as expired even before
        // its timeout, so it is not checked for collisions.
        if (expired)
        {
            return false;
        }

        // check existing processes for parallel collision
        if (SetupRegistrySettings.getInstance ().getSettingBoolean ("parallel-check"))
        {
            for (ParallelInformation existingProcess : m_processes)
            {
                // Any PssInternalException thrown by checkCollision leaves update at once, so the
                // remaining processes are not checked.
                existingProcess.checkCollision (newRequest, this);
            }
        }

        // False even when every check passed, because the request still belongs to a different
        // session.
        return false;
    }

    /**
     * Returns false only when the session id differs; otherwise it always claims the request, even
     * if it carries no setup process.
     */
    private boolean updateIdentical (ParallelRequest request)
        throws PssInternalException
    {
        // only the same session, update action and last active time
        if (!m_sessionId.equals (request.getSessionId())) return false;
        // The stored action is replaced only while it is null or not ACTION_ITEMS or SESSION_END,
        // so once one of those two is stored it stays. A request with a null action leaves the
        // stored one unchanged.
        if (request.getAction () != null && isUpdateAction ())
        {
            m_action = request.getAction ();
        }
        // Every same-session request refreshes the timestamp, which pushes back the timeout used
        // by isExpired.
        m_lastActiveTime = System.currentTimeMillis ();

        // update identical processes
        boolean process_updated = false;
        for (ParallelInformation existingProcess : m_processes)
        {
            // Every matching process is updated, not only the first, and a single match is enough
            // to stop a new entry being added.
            if (existingProcess.match (request))
            {
                existingProcess.updateFromRequest (request);
                process_updated = true;
            }
        }

        // if new process, add to list
        if (!process_updated)
        {
            // A request without a setup process only refreshes the action and timestamp.
            if (request.getSetupProcess () != null)
            {
                m_processes.add (new ParallelInformation (request));
            }
        }

        return true;
    }

    private boolean isUpdateAction ()
    {
        if (m_action == null) return true;
        if (m_action.equals (ParallelAction.ACTION_ITEMS)) return false;
        if (m_action.equals (ParallelAction.SESSION_END)) return false;
        return true;
    }

    /**
     * Sessions whose id starts with "CLI" end on SETUP_END and use "parallel-ttl-cli"; all others
     * end on SESSION_END and use "parallel-ttl-gui". With forRemove true the end action is ignored
     * and only the timeout counts. For example, with a ttl of 60000 a session last active 70000 ms
     * ago is expired, while one last active 60000 ms ago is not, since the test is strictly
     * greater.
     */
    public boolean isExpired (boolean forRemove)
        throws PssInternalException
    {
        // a CLI session expires on setup end or by timeout,
        // any other session on session end or by timeout
        if (m_sessionId.startsWith ("CLI"))
        {
            if (!forRemove && ParallelAction.SETUP_END.equals (m_action)) return true;
            long ttl = SetupRegistrySettings.getInstance ().getSettingLong ("parallel-ttl-cli");
            if (System.currentTimeMillis () - m_lastActiveTime > ttl)
            {
                return true;
            }
        }
        else
        {
            if (!forRemove && ParallelAction.SESSION_END.equals (m_action)) return true;
            long ttl = SetupRegistrySettings.getInstance ().getSettingLong ("parallel-ttl-gui");
            if (System.currentTimeMillis () - m_lastActiveTime > ttl)
            {
                return true;
            }
        }
        return false;
    }

    public String getClientMachine ()
    {
        return m_clientMachine;
    }

    public String toString ()
    {
        String result = "session(" + m_sessionId + ") client machine(" + m_clientMachine + ") " +
                "action(" + m_action + ") last active(" + new EnhancedTime (m_lastActiveTime).getTimeForTextMessage (true) + ")\n";
        for (ParallelInformation information : m_processes)
        {
            result += "information\n" + information + "\n";
        }
        return result;
    }

    public String getSessionId ()
    {
        return m_sessionId;
    }
}

/*
 * Lets at most one caller run the work and at most one more wait for it; a caller that finds
 * someone already waiting gets false at once. Example: A runs, B waits, C gets false, and when A
 * calls finishWork, B starts.
 */
package com.sydalia.infra.roles.core;

public class RolesSyncAction
{
    private Object m_monitor = new Object();
    private boolean m_running = false;
    private boolean m_waiting = false;
    
    public boolean startWork()
    {
        synchronized(m_monitor)
        {
            if (m_waiting)
            {
                return false;
            }
            m_waiting = true;
            // An interrupt is ignored and the wait resumes, so the caller stays blocked until the
            // running flag is cleared.
            while(m_running)
            {
                try
                {
                    m_monitor.wait();
                }
                catch (InterruptedException e)
                {
                    // ignore
                }
            }
            m_running = true;
            m_waiting = false;
        }
        
        return true;
    }
    
    public void finishWork()
    {
        synchronized(m_monitor)
        {            
            m_running = false;
            m_monitor.notifyAll();
        }
    }
}

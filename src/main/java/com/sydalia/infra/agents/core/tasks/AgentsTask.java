/*
 * Base for scheduled agent tasks. run first asks MainThread whether the scheduled task may
 * proceed, then calls the subclass doWork between a start log line and an end log line.
 */
package com.sydalia.infra.agents.core.tasks;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

public abstract class AgentsTask implements Runnable
{
    protected abstract String getName();
    public abstract void doWork() throws PssInternalException;

    @Override
    public void run()
    {
        try
        {
            if (!MainThread.handleMainScheduledTask())
            {
                return;
            }

            AgentsLogger.getLogger().fine("agents task "+getName()+" starting");
            doWork();
            AgentsLogger.getLogger().fine("agents task "+getName()+" done");
        }
        catch(Exception e)
        {
            // Exceptions from the gate or from doWork are logged as a warning and are not passed
            // on to the caller of run.
            AgentsLogger.getLogger().log(Level.WARNING, "1001603", null, e);
        }
    }
}

/*
 * Runs the load-files checks once for each database instance when the configured folder contains %
 * placeholders, and once on the folder as it stands when it has none. With placeholders, the
 * main-thread flag is held true for the whole loop and restored afterwards. Each instance gets its
 * own substituted folder and a full base doWork, which resets the base's state, so messages are
 * reported per instance.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.string.StringUtil;

public class AnalyzerLoadFilesPerInstance extends AnalyzerLoadFiles
{
    private String m_baseFolder;

    public AnalyzerLoadFilesPerInstance()
    {
    }

    @Override
    protected void doWork() throws PssInternalException
    {
        m_baseFolder = getSettings().getSetting("folder", true);
        if (!m_baseFolder.contains("%"))
        {
            super.doWork();
            return;
        }
        boolean isMainThread = MainThread.isMainThread();
        try
        {
            // The previous value is kept so that the finally block restores it even when a check
            // throws.
            MainThread.setMainThread(true);
            doWorkMainThread();
        }
        finally
        {
            MainThread.setMainThread(isMainThread);
        }
    }

    private void doWorkMainThread() throws PssInternalException
    {
        DbInstallation installation = getAgent().getInstallation();
        if (AgentWithStatus.isPerInstance(installation.getType()))
        {
            // For a per-instance installation, only the first related instance id is used.
            int instanceId = getAgent().getRelatedInstancesIds().iterator().next();
            DbInstance instance = DbInstance.loadById(instanceId, true);
            handleInstance(instance);
        }
        else
        {
            DbInstances instances = installation.getInstallationInstances(false).getInstances();
            for (DbInstance instance : instances)
            {
                handleInstance(instance);
            }
        }
    }

    private void handleInstance(DbInstance instance) throws PssInternalException
    {
        String folder = m_baseFolder;
        String instanceName = instance.getName();
        EnhancedString temp = new EnhancedString(instanceName);
        // Example: the folder "logs/%server%/%instance%" with server "db1" and instance name "H\I"
        // becomes "logs/db1/H$I".
        instanceName = temp.replaceAll("\\", "$");
        folder = StringUtil.findAndReplace(folder, "%server%", instance.getServer().getName());
        folder = StringUtil.findAndReplace(folder, "%instance%", instanceName);
        setFolder(folder);
        super.doWork();
    }
}

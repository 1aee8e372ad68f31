package com.sydalia.autodiscovery.injection;

import com.sydalia.autodiscovery.ADConfig;
import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.session.InfraSessionWrapper;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.FileUtils;
import com.sydalia.shared.util.logger.Level;

/**
 * proxy to unix machine
 * 
 */
public class UnixMachine extends AbstractMachine
{
    /**
     * Unix unzip command
     */
    public static final String UNIX_UNZIP_COMMAND = "unzip";

    /**
     * create an instance with the infra remote session
     * 
     * @param session remote session to infra machine
     */
    protected UnixMachine(InfraSessionWrapper session)
    {
        super(session);
    }

    /**
     * Creates and logs in to the default folder for AD working dir on the given remote machine
     * 
     * @return the relative path to AD working folder
     * 
     * @throws ADException if there was a problem creating the folder
     */
    public String createAndLoginADWorkingFolder() throws ADException
    {
        String hostname = m_InfraSesssionWrapper.getHostName();
        String workingDir = ADConfig.getADConfig().getInfraSessionUnixRemoteInjectionFolder(hostname);
        // A unique subfolder under the configured root keeps separate sessions on the same host
        // apart.
        workingDir += "/" + FileUtils.generateUniqueFileName();
        createDir(workingDir);
        // The cd comes after creation; createDir only logs failures, so a missing folder surfaces
        // here as an ADException.
        changeDir(workingDir);
        return workingDir;
    }

    /**
     * cleanup the infra machine working dir
     * 
     * @throws ADException Thrown, in case there was a problem during the operation
     */
    @Override
    public void deleteADWorkingFolder() throws ADException
    {

        String hostname = m_InfraSesssionWrapper.getHostName();

        String workingDir = ADConfig.getADConfig().getUnixRemoteInjectionFolderToClean(hostname);
        
        try
        {
            // Moving to / first means the current directory is not inside the tree being removed.
            // rm -Rf removes the configured cleanup folder recursively.
            String command = "cd /; rm -Rf " + workingDir;
            
            ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "UnixCommand running delete AD working dir command " + command + " on host: "
                    + hostname, null);

            // The 5000 ms limit applies to the whole rm. Failures are reported with message id
            // 1005163, using code 1 for a session error and 4 for a timeout.
            m_InfraSesssionWrapper.runCommandByITL(command, 5000L);
        } catch (SessionException e)
        {
            throw new ADException("1005163",
            		new Object[] {workingDir, hostname, e.getCause()}, ADException.GENERAL_PROBLEM, e);
        } catch (TimeoutException e)
        {
            throw new ADException("1005163",
            		new Object[] {workingDir, hostname, e.getCause()}, ADException.TIMEOUT_PROBLEM, e);
        }
    }

    @Override
    protected String getUnzipCommand()
    {
        return UNIX_UNZIP_COMMAND;
    }

}

package com.sydalia.autodiscovery.injection;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.session.InfraSessionWrapper;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.session.CPPSession;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;

/**
 * proxy to windows machine
 * 
 */
public class WindowsMachine extends AbstractMachine
{
    /**
     * Windows unzip command
     */
    public static final String WINDOWS_UNZIP_COMMAND = "unzip.exe";

    /**
     * create an instance with the infra remote session
     * 
     * @param session remote session to infra machine
     */
    protected WindowsMachine(InfraSessionWrapper session)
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
    @Override
    public String createAndLoginADWorkingFolder() throws ADException
    {
        // The cast assumes the Windows infra session is a CPPSession.
        CPPSession session = (CPPSession) m_InfraSesssionWrapper.getInfraSession();
        try
        {
            // No folder is created on Windows; the session's current directory serves as the
            // working folder.
            String workingFolder = session.getSessionPwd();

            ADLogger.focalLogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "session working dir on server " + session.getConnectionProperties().getHostName() +" is:" + workingFolder, null);

            return workingFolder;
        } catch (SessionException e)
        {
            throw new ADException("Unable to get the session working dir", ADException.GENERAL_PROBLEM, e);
        }

    }

    /**
     * cleanup the infra machine working dir
     * 
     * @throws ADException Thrown, in case there was a problem during the operation
     */
    @Override
    public void deleteADWorkingFolder() throws ADException
    {

    }

    /**
     * The name is resolved relative to the current directory or path, unless
     * getUnzipCommand(String) prefixes the toolkit path.
     */
    @Override
    protected String getUnzipCommand()
    {
        return WINDOWS_UNZIP_COMMAND;
    }

}

package com.sydalia.autodiscovery.injection;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.session.InfraSessionWrapper;
import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.session.HostsTransportCache;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.FileUtils;
import com.sydalia.shared.util.logger.Level;

/**
 * The class that implements common behavior for AD work with remote machines
 */
public abstract class AbstractMachine implements Machine
{
    /**
     * remote session to infra machine
     */
    protected InfraSessionWrapper m_InfraSesssionWrapper;

    /**
     * create an instance with the infra remote session
     * 
     * @param session remote session to infra machine
     */
    protected AbstractMachine(InfraSessionWrapper session)
    {
        m_InfraSesssionWrapper = session;
    }

    /**
     * extract the given zip file names on infra machine to target directory
     * 
     * @param zipFilesName zip files to expand
     * 
     * @param targetDir target directory where files expanded
     * 
     * @throws ADException in case of problems in unzipping the files
     */
    public void extractFiles(String[] zipFilesName, String targetDir) throws ADException
    {

        // The command is kept outside the loop so it names the failing archive. Every archive runs
        // through one unzip command, resolved once before the loop.
        String command = null;
        String hostName = m_InfraSesssionWrapper.getHostName();
        String unzipPath = "";
        // When the host cache reports no unzip on the host, the bundled copy under the toolkit
        // folder is used. An empty path keeps the bare command name.
        if (HostsTransportCache.getUnzipExists(m_InfraSesssionWrapper.getServerId(), hostName) == false)
        {
            unzipPath = "products/auto-discovery/toolkit";
        }
        String unzipCommand = getUnzipCommand(unzipPath);
        for (int i = 0; i < zipFilesName.length; i++)
        {
            // The -o flag overwrites existing files without prompting and -q quiets the output.
            // Any remaining output is treated as an error below. Example: "unzip -oq a.zip -d ."
            // for archive a.zip and target ".".
            command = unzipCommand + " -oq " + zipFilesName[i] + " -d " + targetDir;
            StringBuffer resultSB = new StringBuffer();
            try
            {
                // Each archive gets a fixed 60 second (60 * 1000 ms) limit. A TimeoutException is
                // reported with code 4, and other session failures with code 1.
                m_InfraSesssionWrapper.runCommandByITL(command, 60 * 1000L, resultSB);

                // Any output counts as failure, except text containing "may be an executable",
                // which is tolerated. On failure the loop stops, so later archives are not
                // extracted.
                if ((resultSB.length() > 0) && (resultSB.indexOf("may be an executable") == -1))
                {
                    throw new ADException("Unable to run command:" + command + " on host " + m_InfraSesssionWrapper.getHostName()
                            + ". Reason:" + resultSB, ADException.GENERAL_PROBLEM);
                }
            } catch (SessionException e)
            {
                throw new ADException("Unable to run command:" + command + " on host " + m_InfraSesssionWrapper.getHostName(),
                        ADException.GENERAL_PROBLEM, e);
            } catch (TimeoutException e)
            {
                throw new ADException("Unable to run command:" + command + " on host " + m_InfraSesssionWrapper.getHostName()
                        + " because of timeout", ADException.TIMEOUT_PROBLEM, e);
            }
        }
    }

    /**
     * create directory with the given name on the machine
     * 
     * @param directory directory name to create
     * 
     * @throws ADException in case of problems in creating the directory
     */
    public void createDir(String directory) throws ADException
    {
        // A failed existence check counts as "does not exist", so creation is then attempted
        // anyway.
        if (checkDirectoryExists(directory) == false)
        {
            try
            {
                m_InfraSesssionWrapper.getInfraSession().createDirectory(directory);
            } catch (ITLException e)
            {
                // A creation failure is only logged, so the caller is not told that the directory
                // may be missing.
                ADLogger.focalLogger.log(Level.WARNING, "1005126", null, e);
            }
        }
    }

    /**
     * check if the given directory exists in machine working dir
     * 
     * @param directory the directory location to check
     * 
     * @return TRUE if the directory exists, else FALSE
     */
    protected boolean checkDirectoryExists(String directory)
    {
        boolean rc = false;
        try
        {
            // A SessionException here is swallowed and the method returns false.
            rc = m_InfraSesssionWrapper.getInfraSession().isDirectoryExists(directory);
        } catch (SessionException e)
        {
            // just log exception and continue (assuming the path does'nt exist)
            ADLogger.focalLogger.log(Level.FINE, ADLogger.NO_RESOURCE, "unable to check whether directory " + directory
                    + " exists.", null, e);
        }
        return rc;
    }

    /**
     * cd to the given location in machine working dir
     * 
     * @param directory the location to cd into
     * 
     * @throws ADException in case of problems in cding into the given location
     */
    public void changeDir(String directory) throws ADException
    {
        // The cd goes through the ITL session, so it affects later commands run in that session.
        String command = "cd " + directory;
        runITLCommandNoOutput(command, 5000L);
    }

    /**
     * run ITL command on infra host and check that there is no return data
     * 
     * @param command command to run
     * 
     * @param timeoutInMillis time out length in milliseconds
     * 
     * @throws ADException both if timeout or any other problem occurs
     */
    private void runITLCommandNoOutput(String command, long timeoutInMillis) throws ADException
    {
        ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "running " + command + " on host: "
                + m_InfraSesssionWrapper.getHostName(), null);
        try
        {
            StringBuffer resultSB = new StringBuffer();
            m_InfraSesssionWrapper.runCommandByITL(command, timeoutInMillis, resultSB);

            // Any output, even a warning, is turned into an ADException with code 1.
            if (resultSB.length() > 0)
            {
                throw new ADException("Unable to run command:" + command + " on host " + m_InfraSesssionWrapper.getHostName()
                        + ". Reason:" + resultSB, ADException.GENERAL_PROBLEM);
            }
        } catch (SessionException e)
        {
            throw new ADException("Unable to run command:" + command + " on host " + m_InfraSesssionWrapper.getHostName(),
                    ADException.GENERAL_PROBLEM, e);
        } catch (TimeoutException e)
        {
            throw new ADException("Unable to run command:" + command + " on host " + m_InfraSesssionWrapper.getHostName()
                    + " because of timeout", ADException.TIMEOUT_PROBLEM, e);
        }
    }

    /**
     * get the command for unzip on remote server according to the given parameters
     * 
     * @param pathToUnzip relative path to unzip
     * 
     * @return the unzip command, prefixed with the given path if it is not empty
     */
    private String getUnzipCommand(String pathToUnzip)
    {
        String unzipCommand = getUnzipCommand();
        String osType = m_InfraSesssionWrapper.getHostOSType();
        
        // The prefix is joined with the OS-specific separator, and the whole path is converted for
        // that OS. Example on unix: "products/auto-discovery/toolkit/unzip".
        if (!pathToUnzip.equals(""))
        {
            StringBuilder sb = new StringBuilder(pathToUnzip);
            sb.append(FileUtils.getPathSeperatorByOs(osType));
            sb.append(unzipCommand);
            unzipCommand = FileUtils.convertPathByOsType(osType, sb.toString());
        }

        return unzipCommand;
    }

    /**
     * get the command for unzip on machine according to OS type
     * 
     * @return the unzip command
     */
    protected abstract String getUnzipCommand();
}

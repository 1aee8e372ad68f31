/*
 * Holds one discovered process: its PID, parent PID, user, command line, name, executable path and
 * working directory. Identity is the PID alone, so equals and hashCode treat two records with the
 * same PID as the same process whatever their other fields hold. That is what lets Processes key
 * them by PID.
 */
package com.sydalia.autodiscovery.detectors;

import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.FileUtils;
import com.sydalia.shared.util.logger.Level;

import java.io.IOException;

public class Process implements Cloneable
{
    private long m_pid;
    private long m_ppid;
    private String m_user;
    private String m_commandLine;
    private String m_workingDir;
    private String m_processName;
    private String m_executablePath;

    public Process(long pid, long ppid, String user, String cmdLine,
            String dir, String processName,String exePath, String workingDir)
    {
        m_pid=pid;
        m_ppid=ppid;
        m_user=user;
        m_commandLine=cmdLine;
        m_processName=processName;
        m_executablePath=exePath;
        // Going through the setter means a working directory given at construction is compacted
        // the same way as a later one.
        setWorkingDir(workingDir);
    }

    public long getPID()
    {
        return m_pid;
    }

    public String getCommandLine()
    {
        return m_commandLine;
    }

    public String getWorkingDir()
    {
        return m_workingDir;
    }

    public String getUser()
    {
        return m_user;
    }

    public long getParentPID()
    {
        return m_ppid;
    }

    public String getProcessName()
    {
        return m_processName;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean rc = false;
        if(obj instanceof Process)
        {
            Process newProcess =  (Process)obj;
            rc = newProcess.getPID() == m_pid;
        }
        return rc;
    }

    @Override
    public int hashCode()
    {
        // Hashes the PID only, consistent with equals.
        return new Long(m_pid).hashCode();
    }

    @Override
    public Object clone()
    {
        //TODO: implement process clone!!
        return null;
    }

    public String getExecutablePath()
    {
        return m_executablePath;
    }

    public void setWorkingDir(final String workingDir)
    {
        String compactPath = workingDir;
        try
        {
            // Null and empty paths are stored unchanged, without calling FileUtils.
            if (compactPath != null && compactPath.length() > 0)
            {
                compactPath = FileUtils.getCompactPath(compactPath);
            }
        }
        catch (IOException e)
        {
            // On IOException the failure is logged and the uncompacted path is still stored below,
            // so the field never keeps its previous value.
            ADLogger.focalLogger.log(Level.SEVERE, "1005150", new Object[]
            { compactPath }, e);
        }

        m_workingDir = compactPath;
    }

    public void setProcessName(final String processName)
    {
        m_processName = processName;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Fields are joined with commas in the order pid, ppid, user, name, executable path,
        // working directory, command line. Null fields appear as the text null.
        sb.append(m_pid).append(",").append(m_ppid).append(",");
        sb.append(m_user).append(",").append(m_processName).append(",");
        sb.append(m_executablePath).append(",");
        sb.append(m_workingDir).append(",").append(m_commandLine);

        return sb.toString();
    }
}

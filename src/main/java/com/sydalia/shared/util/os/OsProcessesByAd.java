/*
 * A list of OsProcessByAd records for one server, filled once in the constructor by an
 * auto-discovery processes probe. The default constructor targets the local server from the site
 * configuration, and the default probe code is "ad-processes-probe". The filter methods remove
 * entries in place. After that, list, toString, getProcesses and kill act only on what remains, so
 * filtering must come before a kill to limit it.
 */
package com.sydalia.shared.util.os;

import com.sydalia.autodiscovery.detectors.Process;
import com.sydalia.autodiscovery.probes.ProbesManager;
import com.sydalia.autodiscovery.probes.ProcessesProbeParams;
import com.sydalia.autodiscovery.probes.ProcessesProbeResult;
import com.sydalia.infra.agents.core.sentry.SentryIndications;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class OsProcessesByAd extends LinkedList<OsProcessByAd>
{
    private DbServer        m_dbServer;
    
    /**
     * Works on local machine.
     */
    public OsProcessesByAd() throws PssInternalException
    {
        this(new SiteConfigParms().getLocalDbServer());
    }

    /**
     * Works on agent machine for a given server
     */
    public OsProcessesByAd(DbServer dbServer)
    throws PssInternalException
    {
        this(dbServer, "ad-processes-probe");
    }

    public OsProcessesByAd(DbServer dbServer, String probMessageCode)
    throws PssInternalException
    {
        m_dbServer = dbServer;
        
        // The probe is asked for working directories and parent-process data;
        // isI3InstallationProcess depends on the working directory.
        ProcessesProbeParams params = new ProcessesProbeParams();
        params.setProcessWorkingDirInd();
        params.setParentProcessInfo();
        params.setParentProcessPWD();
        
        ProcessesProbeResult result;
        try
        {
            result = new ProbesManager(
                Integer.valueOf(dbServer.getId()), dbServer.getName()).getProcessesProbeResult(
                    params, probMessageCode);
        }
        catch (Exception e)
        {
            // Any probe failure, checked or unchecked, is rethrown as InfraException naming the
            // server, with the cause attached.
            throw new InfraException(
                e, "failed getting server " + m_dbServer.getName() +
                   " processes");
        }
        
        for (Object processObject
            : result.getProcesses().getProcesses())
        {
            // The probe returns an untyped collection, so each element is cast to Process.
            Process process = (Process)processObject;
            add(new OsProcessByAd(m_dbServer, process));
        }
    }
    
    public void list(PrintStream out) throws PssInternalException
    {
        for (OsProcessByAd process : this)
        {
            out.println("pid: " + process.getPid() +
                "(" + process.getParentPid() + ")");
            out.println("exe: " + process.getExecutablePath());
            out.println("dir: " + process.getWorkingFolder());
            out.println("cmd: " + process.getCommandLine());
            out.println();
        }
    }
    
    public String toString()
    {
        String result = "";
        for (OsProcessByAd process : this)
        {
            result += process + "\n";
        }
        return result;
    }

    public void retainOnlyI3InstallationProcesses() throws PssInternalException
    {
        Iterator<OsProcessByAd> processes = iterator();
        // Removing through the iterator avoids ConcurrentModificationException while the list
        // shrinks; every process whose working folder is not under the server's installation
        // folder is dropped.
        while (processes.hasNext())
        {
            OsProcessByAd process = processes.next();
            if (!process.isI3InstallationProcess(
                m_dbServer.getInstallationFolder()))
            {
                 processes.remove();
            }
        }
    }
    
    public void retainOnlyNonInfra() throws PssInternalException
    {
        // remove all the infrastructure processes.
        Iterator<OsProcessByAd> processes = iterator();
        while (processes.hasNext())
        {
            OsProcessByAd process = processes.next();
            if (process.isInfraProcess())
                processes.remove();
        }
    }
    
    public void kill() throws PssInternalException
    {
        // remove the server's sentry indications before killing.
        SentryIndications.remove(m_dbServer);
        // Processes are killed one request at a time; an exception stops the loop, and later
        // processes in the list are not asked to end.
        for (OsProcessByAd process : this)
        {
            process.kill();
        }
    }
    
    public Map<Long, OsProcessByAd> getProcesses() throws PssInternalException
    {
        // The map is keyed by PID, so if two records share a PID the later one in list order
        // replaces the earlier.
        HashMap<Long, OsProcessByAd> processes = new HashMap<Long, OsProcessByAd>();
        
        for (OsProcessByAd process : this)
        {
            processes.put(process.getPid(), process);
        }
        
        return processes;
    }
    
}

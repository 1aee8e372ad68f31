/*
 * Collects the processes found on one host, keyed by PID, together with the host name, OS type and
 * the filter they were gathered under. Lookups, working-directory updates and parent checks all go
 * through the PID key. getProcesses copies the values into a fresh list.
 */
package com.sydalia.autodiscovery.detectors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * This class holds a map of all discovered 
 * processes keyed by their process ID.
 */
public class Processes implements Cloneable
{
    private Map<Long,Process> m_processes;
    private ProcessFilter m_processFilter;
    private String m_hostName;
    private String m_osType;

    public Processes(String hostName, String osType)
    {
        m_hostName = hostName;
        m_osType = osType;
        //to preserve ordering we should use LinkedHashMap instead of HashMap.
        m_processes = new LinkedHashMap<Long,Process>();
    }

    /*
     * Returns processes list. The ordering will be the same
     * as when processes were added.
     */
    public List<Process> getProcesses()
    {
        return new ArrayList<Process>(m_processes.values());
    }

    public void addProcess(final Process process)
    {
        // A second process with the same PID replaces the first, and LinkedHashMap keeps the
        // original insertion position for that key.
        m_processes.put(new Long(process.getPID()),process);
    }

    public void setProcessFilter(final ProcessFilter processFilter)
    {
        m_processFilter=processFilter;
    }

    public void addProcessWorkingDir(long pid,String workingDir)
    {
        Process tmpProcess = m_processes.get(new Long(pid));
        // Unknown PIDs are ignored.
        if(tmpProcess != null)
            tmpProcess.setWorkingDir(workingDir);
    }

    public Process getProcess(long pid)
    {
        return m_processes.get(new Long(pid));
    }

    public String toString()
    {
        StringBuffer sb=new StringBuffer();
        sb.append("HostName: ").append(m_hostName);
        // A filter that was never set prints as null.
        sb.append("\nFilter: ").append(m_processFilter);
        sb.append("\nProcesses: ").append(m_processes);
        return sb.toString();
    }
    
    public boolean isEmpty()
    {
        return m_processes.isEmpty();
    }

    public String getHostName()
    {
        return m_hostName;
    }

    public String getOsType(){
        return m_osType;
    }

    public boolean parentProcessExists(Process process)
    {
        boolean rc = false;
        long ppid = process.getParentPID();
        // A negative parent PID means no parent. Otherwise the parent counts only if its own PID
        // was added here, so a parent PID of 1 with no entry for PID 1 gives false.
        if(ppid >= 0)
        {
            rc = m_processes.containsKey(new Long(ppid));
        }
        else
            rc = false;
        return rc;
    }
}

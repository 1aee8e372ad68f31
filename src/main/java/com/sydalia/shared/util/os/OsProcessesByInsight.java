/*
 * Wraps the XML report of the i3_ps tool and answers process questions from it. The report comes
 * either from running an i3_ps binary locally with "-e -x" and parsing its output, or from a
 * remote "in-process-cpu" request to a server, keyed by a pid lock file. It is fetched once in the
 * constructor and kept in m_details. The query methods then parse it on each call, building
 * OsProcessByInsight objects, summing CPU counters or following parent PIDs. m_details is null
 * when the remote side reported error -6, and isAnyProcessFound returns false in that case.
 */
package com.sydalia.shared.util.os;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.command.CommandDynamicBufferStdHandles;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilderTraced;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;

public class OsProcessesByInsight
{
    public static final String I3_PS_WIN =
        "products\\auto-discovery\\toolkit\\i3_ps.exe";
    
    /**
     * A descendant path in the backslash-separated form passed to XmlUtility.getDescendant; both
     * isAnyProcessFound and getCpuTime use it.
     */
    private static final String PROCESS_PATH =
        "process\\i3-ps\\process";
    
    private Element m_details = null;
    
    /**
     *
     * @param dbServer on which server to run the processes lookup.
     * @param pidFile i3_run pid lock file to identify installations of the server
     * in OS processes.
     */
    public OsProcessesByInsight(DbServer dbServer, String pidFile)
    throws PssInternalException
    {
        m_details = getDetails(dbServer, pidFile);
    }

    /**
     * Runs the local i3_ps binary, relative to the current folder.
     */
    public OsProcessesByInsight() throws PssInternalException
    {
        LocalOsDetails os = new LocalOsDetails();
        // Joins ".", products, insight, shared and i3_ps with the flavor's path separator and adds
        // the binary extension; the relative path resolves against the current working folder.
        String commandLine = "." + os.getPathSeparator() +
            "products" + os.getPathSeparator() + "insight" +
            os.getPathSeparator() + "shared" + os.getPathSeparator() +
            "i3_ps" + os.getBinaryExtension();
        m_details = getDetailsLocal(commandLine);
    }
    
    public OsProcessesByInsight(String i3psPath) throws PssInternalException
    {
        m_details = getDetailsLocal(i3psPath);
    }

    private Element getDetailsLocal(String commandLine)
    throws PssInternalException
    {
        // The flags are appended after the path, the whole string runs as one command, and all
        // captured output is parsed as XML.
        commandLine += " -e -x";
        Command command = new CommandDynamicBufferStdHandles(commandLine);
        command.run();
        Element result = XmlBuilderTraced.loadString(command.getAllResult())
        .getRoot();
        return result;
    }
    
    private Element getDetails(DbServer dbServer, String pidFile)
    throws PssInternalException
    {
        Element main = new Element("main");
        main.addContent(new Element("pid-file").setText(pidFile));
        ClientData data = new ClientData(new Document(main));
        ClientRequestor requestor = new ClientRequestor(
            "in-process-cpu", "/server_id/" + dbServer.getId());
        data = requestor.sendAndReceive(data);
        Element result = new XmlBuilderTraced(
            data.getReturnedInputStream()).getRoot();
        
        try
        {
            XmlAnswer.checkNoErrorAllLevels(result);
            return result;
        }
        catch (PssInternalException e)
        {
            // Error number -6 becomes a null report instead of an exception; every other error is
            // rethrown.
            if (e.getErrorNumber() == -6)
                return null;
            else
                throw e;
        }
    }
    
    public boolean isAnyProcessFound()
    {
        // A null report and a report with no element at PROCESS_PATH both count as no process
        // found.
        if (m_details == null)
            return false;
        
        Element child =
            XmlUtility.getDescendant(m_details, PROCESS_PATH);
        
        if (child == null)
            return false;
        
        return true;
    }

    public Element getAllDetails()
    {
        return m_details;
    }

    public Map<Long, OsProcessByInsight> getProcesses()
    throws PssInternalException
    {
        HashMap<Long, OsProcessByInsight> processes = 
            new HashMap<Long, OsProcessByInsight>();
        
        // Processes are read from the mandatory "processes" child and keyed by PID, so a repeated
        // PID keeps the last entry.
        Element processesXml = XmlUtility.getChildMandatory(m_details, "processes");
        
        for (Element processXml : XmlUtility.getChildren(processesXml, "process"))
        {
            OsProcessByInsight process = new OsProcessByInsight(processXml);
            processes.put(process.getPid(), process);
        }
        
        return processes;
    }
    
    /**
     * @return sum of user, system, io-wait and other cpu time.
     */
    public long getCpuTime() throws PssInternalException
    {
        // The element at PROCESS_PATH must hold all four counters. Example: user 120, system 30,
        // iowait 5 and other 0 give 155, in whatever unit i3_ps reports.
        Element process =
            XmlUtility.getDescendant(m_details, PROCESS_PATH);
        
        long cpuUser = XmlUtility.getChildTextMandatoryAsLong(process, "cpu-user");
        long cpuSystem = XmlUtility.getChildTextMandatoryAsLong(process, "cpu-system");
        long cpuIo = XmlUtility.getChildTextMandatoryAsLong(process, "cpu-iowait");
        long cpuOther = XmlUtility.getChildTextMandatoryAsLong(process, "cpu-other");
       
        return (cpuUser + cpuSystem + cpuIo + cpuOther);
    }
    
    public int getCpusAmount() throws PssInternalException
    {
        // Reads logical-cpus from the element at server\i3-ps\server-stats.
        Element server =
            XmlUtility.getDescendant(m_details, "server\\i3-ps\\server-stats");
        return XmlUtility.getChildTextMandatoryAsInt(server, "logical-cpus");
    }

    /**
     * @param regularExpression matched against process.getCommandLine()
     * @return processes that match the expression
     */
    public Collection<OsProcessByInsight> getProcesses(String regularExpression)
    throws PssInternalException
    {
        LinkedList<OsProcessByInsight> processes = new LinkedList<OsProcessByInsight>();
        
        for (OsProcessByInsight process : getProcesses().values())
        {
            // Pattern.matches needs the whole command line to match, not a part of it. For
            // example, ".*java.*" matches "/usr/bin/java -jar x", but "java" alone does not.
            if (Pattern.matches(regularExpression, process.getCommandLine()))
                processes.add(process);
        }
        
        return processes; 
    }
    

    /**
     * @param recursive if true, children and all the sub-tree of children.
     *  if false: only children.
     */
    public Collection<OsProcessByInsight> getChildren(OsProcessByInsight process, boolean recursive)
    throws PssInternalException
    {
        LinkedList<OsProcessByInsight> children = new LinkedList<OsProcessByInsight>();
        
        // Each call, including each recursive one, parses all processes from the XML again.
        Collection<OsProcessByInsight> all = getProcesses().values();
        
        for (OsProcessByInsight current : all)
        {
            if (current.getParentPid() == process.getPid())
            {
                children.add(current);
            }
        }
        
        if (!recursive)
            return children;
        else
        {
            LinkedList<OsProcessByInsight> fullList = new LinkedList<OsProcessByInsight>();
            
            // The walk is depth-first and pre-order, so each child is followed by its whole
            // subtree. Example: if A is the parent of B and C, and B is the parent of D, the
            // recursive result for A is B, D, C or C, B, D, since sibling order follows HashMap
            // iteration.
            for (OsProcessByInsight current : children)
            {
                fullList.add(current);
                fullList.addAll(getChildren(current, true));
            }
            
            return fullList;
        }
    }
    
}

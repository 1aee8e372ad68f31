/*
 * Holds one process parsed from an i3_ps XML process element: PID, parent PID, command line and
 * working folder, all read once in the constructor and then only returned.
 */
package com.sydalia.shared.util.os;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class OsProcessByInsight implements InterfaceOsProcess
{
    private int     m_pid;
    private int     m_parentPid;
    private String  m_commandLine;
    private String  m_workingFolder;
    
    /**
     * All four child elements are mandatory; both PIDs are read as int and widened to long by the
     * getters.
     */
    public OsProcessByInsight(Element xml) throws PssInternalException
    {
        m_pid = XmlUtility.getChildTextMandatoryAsInt(xml, "pid");
        m_parentPid =
            XmlUtility.getChildTextMandatoryAsInt(xml, "ppid");
        
        m_commandLine =
            XmlUtility.getChildTextMandatory(xml, "process-command-line");
        
        m_workingFolder =
            XmlUtility.getChildTextMandatory(xml, "process-working-dir");
    }
    
    public long getPid()
    {
        return m_pid;
    }

    public long getParentPid()
    {
        return m_parentPid;
    }

    public String getCommandLine()
    {
        return m_commandLine;
    }

    public String getWorkingFolder()
    {
        return m_workingFolder;
    }
    
    /**
     * Unlike OsProcessByAd, this prints on one line and leaves out the parent PID.
     */
    public String toString()
    {
        String result = "";
        result += "pid: " + getPid();
        result += " cmdline: " + getCommandLine();
        result += " working folder: " + getWorkingFolder();
        return result;
    }
    
}

/*
 * Adapts a process record from the auto-discovery Process detector to InterfaceOsProcess and keeps
 * the DbServer it was probed on. Identity for equals and hashCode is the PID alone. A process is
 * classified as an installation process when its working folder lies under a given server folder,
 * and as an infrastructure process when its command line contains one of a fixed set of markers.
 * kill asks that server, through a client request, to end the process by PID.
 */
package com.sydalia.shared.util.os;

import com.sydalia.autodiscovery.detectors.Process;
import com.sydalia.infra.ba.ListenerJavaMain;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.i3focalpoint.I3FocalPointMain;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilderTraced;

import org.jdom.Document;
import org.jdom.Element;

public class OsProcessByAd implements InterfaceOsProcess
{
    private Process         m_process;
    private DbServer        m_dbServer;
    
    public OsProcessByAd(DbServer dbServer, Process process)
    {
        m_process = process;
        m_dbServer = dbServer;
    }
    
    public String getCommandLine()
    {
        return m_process.getCommandLine();
    }

    public String getWorkingFolder()
    {
        return m_process.getWorkingDir();
    }


    public long getParentPid()
    {
        return m_process.getParentPID();
    }


    public long getPid()
    {
        return m_process.getPID();
    }
    
    public String getExecutablePath()
    {
        return m_process.getExecutablePath();
    }


    /**
     * Equality compares only PIDs, so two records with the same PID are equal even if other fields
     * differ; hashCode hashes the same PID to stay consistent with this.
     */
    public boolean equals(Object object)
    {
        return equals((OsProcessByAd)object);
    }
    
    public boolean equals(OsProcessByAd process)
    {
        return (m_process.getPID() == process.m_process.getPID());
    }
    
    public int hashCode()
    {
        return new Long(m_process.getPID()).hashCode();
    }
    
    public String toString()
    {
        String result = "";
        result += "pid: " + getPid() + "\n";
        result += "cmdline: " + getCommandLine() + "\n";
        result += "working folder: " + getWorkingFolder() + "\n";
        result += "ppid: " + getParentPid() + "\n";
        return result;
    }
    
    /**
     * Both paths are lower-cased and passed through EnhancedFile.getStandardName before a
     * string-prefix test, so letter case does not affect the match; a process with no working
     * folder never qualifies.
     */
    public boolean isI3InstallationProcess(String serverFolder)
    throws PssInternalException
    {
        if ((getWorkingFolder() != null) &&
            makeStandard(getWorkingFolder()).startsWith(
                makeStandard(serverFolder)))
        {
            return true;
        }
        return false;
    }
    
    private String makeStandard(String installationFolder)
    throws PssInternalException
    {
        String result = installationFolder;
        result = EnhancedString.lower(installationFolder);
        result = new EnhancedFile(result).getStandardName(false, false);
        return result;
    }
    
    public boolean isInfraProcess()
    {
        // Returns true at the first marker found anywhere in the command line; the markers are
        // fixed strings, the class names of the focal point and listener mains, a GUI Tomcat main
        // class and a -DBuildFolder property.
        if (getCommandLine().indexOf("Infrastructure_Group") != -1)
            return true;
        if (getCommandLine().indexOf("psin_sentry") != -1)
            return true;
        if (getCommandLine().indexOf("psin_listener") != -1)
            return true;
        if (getCommandLine().indexOf("psin_i3fp") != -1)
            return true;
        
        if (getCommandLine().indexOf(I3FocalPointMain.class.getName()) != -1)
            return true;
        if (getCommandLine().indexOf(ListenerJavaMain.class.getName()) != -1)
            return true;
        if (getCommandLine().indexOf(
            "com.veritas.gui.GUITomcat.TomcatMain") != -1)
            return true;
        
        if (getCommandLine().indexOf("psin_gui") != -1)
            return true;
        if (getCommandLine().indexOf("-DBuildFolder") != -1)
            return true;
        
        return false;
    }
    
    public void kill() throws PssInternalException
    {
        // The request body is root > pid with the PID as text, e.g. 4321, and it is routed to the
        // kill service of this process's server by the server id.
        Element root = new Element("root");
        root.addContent(new Element("pid").setText(Long.toString(getPid())));
        ClientData data = new ClientData(new Document(root));
        ClientRequestor requestor = new ClientRequestor(
            "in-kill-process", "/server_id/" + m_dbServer.getId());
        
        data = requestor.sendAndReceive(data);
        
        Element result = new XmlBuilderTraced(
            data.getReturnedInputStream()).getRoot();
        
        // Throws PssInternalException when the reply reports an error at any level, so a failed
        // kill reaches the caller.
        XmlAnswer.checkNoErrorAllLevels(result);
    }
    
}

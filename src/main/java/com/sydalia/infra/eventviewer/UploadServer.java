/*
 * Pulls event files from one server into local storage when the controller allows it. perform()
 * checks permission, sends an eventviewer request to the server, harvests the server's uploaded
 * .evt files into a folder named by the server id, and then refreshes that folder through
 * DirectoryUpdater. Failures in the request and the harvest are logged, not thrown, so the later
 * steps still run. run() lets a thread drive perform() and logs any PssInternalException.
 */
package com.sydalia.infra.eventviewer;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.harvester.core.HarvesterManager;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.xml.XmlBuilderTraced;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;

public class UploadServer implements Runnable
{
    private DbServer	m_server;

    private static final String	UPLOAD_FOLDER	= "logs/events/upload";
    private static final String	CACHE_PREFIX	= "EventViewer_";

    public UploadServer(DbServer server) throws PssInternalException
    {
        m_server = server;
    }

    public void perform() throws PssInternalException
    {
        if (!canRun())
        {
            return;
        }

        EventsLogger.getLogger().fine("runing script on server " + m_server.getName());

        runScript();

        EventsLogger.getLogger().fine("runing harvester on server " + m_server.getName());

        harvest();

        new DirectoryUpdater()
                .update(CommunicationRootFolder.getRootFolder() + DirectoryUpdater.EVT_DATA_FILES_RELATIVE_PATH
                        + File.separatorChar + m_server.getId());
    }

    /**
     * Asks the shared Controller whether the "EventsViewer" task may run for this server name and
     * product "PW/FP"; false makes perform() return without doing anything.
     */
    private boolean canRun() throws PssInternalException
    {
        TaskParameters taskParameters = new TaskParameters();
        taskParameters.addServer(m_server.getName());
        taskParameters.addProduct("PW/FP");

        return Controller.getInstance().canRun("EventsViewer", taskParameters);
    }

    private void harvest() throws PssInternalException
    {
        File folder = new File(DirectoryUpdater.EVT_DATA_FILES_RELATIVE_PATH + File.separatorChar + m_server.getId());

        // mkdirs() also returns false when the folder already exists, so isDirectory() is checked
        // again; only a folder that is still missing is reported, and the harvest is tried anyway.
        if (!folder.isDirectory() && !folder.mkdirs() && !folder.isDirectory())
        {
            EventsLogger.getLogger().warning("1000606", "cannot create folder", new Object[]{folder.getAbsolutePath()});
        }

        // The cache name is the prefix plus the id, giving one harvester cache per server.
        HarvesterManager	harvester = new HarvesterManager(CACHE_PREFIX + m_server.getId(), m_server);
        try
        {
            harvester.addFolderTransfer(UPLOAD_FOLDER, ".evt", DirectoryUpdater.EVT_DATA_FILES_RELATIVE_PATH
                            + File.separatorChar + m_server.getId());
            harvester.harvest();
        }
        catch (Exception ex)
        {
            EventsLogger.getLogger().warning("1000602", "harvest failed", new Object[]{m_server.getName()}, ex);
        }
    }

    @Override
    public void run()
    {
        try
        {
            perform();
        }
        catch (PssInternalException ex)
        {
            String serverName;
            try
            {
                // getName() may throw, so the numeric id is the fallback label in the warning.
                serverName = m_server.getName();
            }
            catch (Exception e)
            {
                serverName = Integer.toString(m_server.getId());
            }
            EventsLogger.getLogger()
                    .log(Level.WARNING, "1000605", null, new Object[]{serverName, ex}, ex);
        }
    }

    private void runScript() throws PssInternalException
    {
        ClientRequestor	requestor = new ClientRequestor("in-eventviewer", "/server_id/" + m_server.getId());

        requestor.setTimeout(100000);

        try
        {
            Document	doc = new Document(new Element("eventviewer"));
            ClientData	data = new ClientData(doc);
            // The request carries only an empty eventviewer root element, addressed by this
            // server's id; the reply stream is read fully into a string.
            data = requestor.sendAndReceive(data);
            String	strTmp  = new EnhancedInputStream(data.getReturnedInputStream()).loadToString();
            try
            {
                // The reply is parsed only to check that it is XML; the root is discarded, and a
                // parse failure is logged at fine level with the raw text.
                XmlBuilderTraced.loadString(strTmp).getRoot();
            }
            catch (Exception ex)
            {
                EventsLogger.getLogger().fine("parse response failed:" + strTmp, ex);
            }
        }
        catch(Exception ex)
        {
            EventsLogger.getLogger().log(Level.FINE, "-1", "run screept failed.", null, ex);
        }
    }
}

/*
 * Handles one incoming XML request: serverClassFunction stores the root element, runs doWork, then
 * writes a two-line progress reply or a two-line failure reply to the request's output stream.
 * doWork reads the mode and, for an environment update, the environment id. It skips unknown
 * environments; otherwise it asks ReportScheduler to check that environment or all of them, then
 * resets ObjectTree and refreshes the table snapshots in that order. m_rootElement is set per
 * request and read by doWork for logging.
 */
package com.sydalia.fs.fp;

import com.sydalia.fs.repgen.udr.ObjectTree;
import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.shared.Environments;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.TablesDataRefresh;
import com.sydalia.fs.util.TablesRefreshException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.PrintStream;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class ForesightInfraInformer implements ServerClassInterface
{
    /**
     * Set by serverClassFunction before doWork runs; doWork logs this field rather than its own
     * request argument.
     */
    protected Element m_rootElement = null;

    // Names of tags (elements) used in the request
    protected static final String REQUEST = "request";
    protected static final String ROOT = "root";
    protected static final String NAME = "name";
    protected static final String GUI = "gui";

    protected static final String MODE = "mode";
    protected static final String FREE_PARAMETERS = "free-parameters";
    protected static final String ID = "id";
    protected static final String DESC = "desc";

    protected static final String ENVIRONMENT_UPDATE = "ENVIRONMENT_UPDATE";
    protected static final String ENVIRONMENT_SETTINGS = "ENVIRONMENT_SETTINGS";

    protected static final String APPTIER_UPDATE = "APPTIER_UPDATE";

    protected static final String INSTALL = "INSTALL";
    protected static final String UNINSTALL = "UNINSTALL";
    protected static final String REINSTALL = "REINSTALL";

    protected static final Logger m_logger = LogService.loadLogger("com.sydalia.fp", null,
                                                                   "FS",
                                                                   "FP",
                                                                   null, null, false, null);

    @Override
    public void serverClassFunction(ServerClassDataInterface myData) throws Exception
    {
        m_rootElement = myData.getXml().getRootElement();

        try
        {
            doWork(m_rootElement, myData);
            returnOkResponse(myData);
        }
        catch (Exception e)
        {
            PrintStream ps = new PrintStream(myData.getOutputStream());
            ps.println("+FAIL-RESOURCE");
            ps.println("+555 " + e.getMessage());
        }
    }

    public void doWork(Element request, ServerClassDataInterface myData) throws PssInternalException
    {
        // Only ENVIRONMENT_UPDATE, matched ignoring case, reads an id. Every other mode leaves
        // envId null, so all environments are checked.
        String mode = request.getChildText(MODE);
        String envId = null;
        int env_id = 0;

        if(mode.equalsIgnoreCase(ENVIRONMENT_UPDATE))
        {
            Element freeParams = request.getChild(FREE_PARAMETERS);
            envId = freeParams.getChildText(ID);
            // For example, <free-parameters><id>42</id></free-parameters> gives env_id 42. A
            // non-numeric id throws before the try below, so it is not wrapped in InfraException,
            // though serverClassFunction still reports it as a failure.
            env_id = Integer.parseInt(envId);
        }

        ForesightLogger.log(ForesightLogger.CONFIG, "2510201", "Received the following event from Informer: mode:" +
                                                                mode + "envId" + envId + " root: "
                                                                + new XMLOutputter().outputString(m_rootElement),
                            new Object[]{mode, envId});

        try
        {
            Environments envs = Environments.getEnvironments();
            // init runs before the lookups so that the name checks below see current data.
            envs.init();

            // An id counts as known if it appears among active or deleted environments. Otherwise
            // doWork returns normally, and the caller still sends the success reply.
            if(envId != null && envs.getEnvironmentName(env_id) == null && envs.getDelEnvironmentName(env_id) == null)
            {
                ForesightLogger.log(ForesightLogger.WARN, "2510202", "The environment " + envId +
                                    " does not exist in the Performance Warehouse tables or it is empty and thus irrelevant.",
                                    new Object[]{envId});
                return;
            }

            if(envId != null)
            {
                ReportScheduler.getInstance().checkEnvironments(envId);
            }
            else
            {
                ReportScheduler.getInstance().checkEnvironments();
            }
            //Update the contents of the ObjectTree
            ObjectTree.instance().reset();

            //Refresh the memory snapshots of the Report Manager tables
            refreshSnapshots();
        }
        catch(Exception e)
        {
            ForesightLogger.log(e, ForesightLogger.WARN, "2510204", "Failed to synchronize infra and report manager data.");
            // Every failure from the scheduler, tree reset or refresh reaches the caller as an
            // InfraException carrying the cause.
            throw new InfraException(e, "Handle Informer settings failed");
        }
    }

    /* refreshSnapshots is used to refresh the memory snapshots of Report Manager tables
     * through TablesDataRefresh.refreshEnvContents with refreshAllContents set to false.
     */
    protected void refreshSnapshots() throws TablesRefreshException
    {
        try
        {
            TablesDataRefresh.getInstance().refreshEnvContents(false);
        }
        catch(TablesRefreshException e)
        {
            ForesightLogger.log(e, ForesightLogger.WARN, "2510249", "Failed to refresh Report Manager tables data.");
            // The refresh error is logged here, then logged and wrapped again by doWork.
            throw new TablesRefreshException("Refresh of Report Manager tables failed:", e);
        }
    }

    private void returnOkResponse(ServerClassDataInterface myData) throws PssInternalException
    {
        PrintStream ps = new PrintStream(myData.getOutputStream());
        ps.println("+PROGRESS");
        ps.println("+100 100");
    }


} //end of class ForesightInfraInformer

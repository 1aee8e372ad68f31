/*
 * Drives the GUI setup flow of one session, dispatching on the request id. The ids
 * start-installer, server-add-details and framework-uninstall store this handler as the session
 * object and reset the session state, while every other id fetches the stored object; the setup
 * processes are then loaded from the session. The setup id invokes the processes and returns their
 * action items. Every other id runs parameter collection, first for one process and then for the
 * rest, updating the defaults history before and after and reverting a process's snapshot when its
 * collection fails.
 */
package com.sydalia.infra.setup.requests;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.core.EntryActionItems;
import com.sydalia.infra.setup.core.EntrySummary;
import com.sydalia.infra.setup.core.collection.ParametersCollection;
import com.sydalia.infra.setup.core.collection.ParametersCollectionSnapshots;
import com.sydalia.infra.setup.core.collection.defaults.Defaults;
import com.sydalia.infra.setup.core.collection.defaults.DefaultsHistory;
import com.sydalia.infra.setup.core.parallel.ParallelAction;
import com.sydalia.infra.setup.core.parallel.ParallelRequest;
import com.sydalia.infra.setup.core.parallel.ParallelSessions;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.Progress;

import org.jdom.Element;

/**
 * The new api for the Setup framework.
 */
public class RequestGuiSetupHandler extends GuiApiProgress {
    public static final String REQUEST_TYPE              = "gui-setup-handler";

    public static final String ID_START_INSTALLER        = "start-installer";
    public static final String ID_APPTIER_EDIT           = "apptier-edit";

    public static final String SUMMARY                     = "summary";

    /**
     * The same value is passed to handleGuiRequest for every process collection.
     */
    public static final int PROCESS_COLLECTION = 100000;

    /**
     * Loaded from the session on each performRequest call; the private helpers read it and assume
     * it is already loaded.
     */
    private SetupProcesses m_processes;

    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
     */
    @Override
    public void performRequest(Element request, Element response) throws Throwable {
        MainThread.verifyMainJvm();

        MainThread.setMainThread(true);
        // Collection requests abort on the first error; only the setup id switches this off below.
        setAbortOnError(true);

        boolean resetSession = false; 

        // These ids start a new flow: resetSession is later passed to SetupProcesses.load, the
        // snapshot loads and the defaults update.
        if ((getRequestId().equals(ID_START_INSTALLER)) || (getRequestId().equals("server-add-details")) || (getRequestId().equals("framework-uninstall"))) {
            resetSession = true;
            // the only case (in the session) that the session object is stored
            setSessionObjectByClass(this);
        }
        else {
            // fetch the object from the session
            getSessionObject(this.getClass(), true);
        }

        m_processes = SetupProcesses.load(this, resetSession);
        
        // Must run after the processes are loaded, because it reads m_processes.
        handleRecommendLaunching();
        
        // reset the snapshot only when starting edit
        boolean resetScopeSnashot = false;
        boolean immediateLoadParameters = false;
        
        // Edit and apptier-uninstall load their parameters here; framework-uninstall delays
        // loading until collectionRequest has obtained a process, since a reset session may begin
        // with an empty process list.
        if (getRequestId().equals(ID_APPTIER_EDIT)) {
            m_processes.loadParameters(request, FactorySetupMode.EDIT);
            // Only edit resets the scope snapshot.
            resetScopeSnashot = true;
        }
        else if (getRequestId().equals("apptier-uninstall")) {
            m_processes.loadParameters(request, FactorySetupMode.UNINSTALL);
        }
        else if (getRequestId().equals("framework-uninstall")) {
            immediateLoadParameters = true;
        }
        // The setup id ignores the collection flags computed above.
        if (getRequestId().equals("setup")) {
            // to ensure the installation does not stops on error
            setAbortOnError(false);
            installRequest(response);
        }
        else
            // all other tasks
            collectionRequest(request, response, resetScopeSnashot, resetSession, immediateLoadParameters);
        
        // end
        updateProgressCompleted(this);
    }
    
    /**
     * Acts only for the handle-recommend id when at least one process exists: removes the
     * recommend-id parameter from every process and clears the parameters of the first process's
     * current default. Any other id, or an empty list, returns without changes.
     */
    private void handleRecommendLaunching() throws PssInternalException {
        if (!getRequestId().equals("handle-recommend")) {
            return;
        }
        if (m_processes == null) {
            return;
        }
        if (m_processes.getProcesses().size() == 0) {
            return;
        }
        // clean recommend parameters
        for (SetupProcess process : m_processes.getProcesses()) {
            // cleanup
            process.getParameters().removeParameter("recommend-id");
        }
        
        DefaultsHistory defaultHistory = DefaultsHistory.load(this, m_processes.getProcesses().getFirst());
        defaultHistory.getDefault().getParameters().removeAll();
        
    }

    /**
     * Invokes the processes, saves the resulting items in the session, tells the parallel sessions
     * that this session's action items changed, and only then writes the items into the response.
     */
    private void installRequest(Element response) throws PssInternalException {
        ActionItems items = m_processes.invoke(this, 1);
        items.saveToSession(this);
        ParallelRequest information = new ParallelRequest(getSessionId(), ParallelAction.ACTION_ITEMS);
        ParallelSessions.getInstance().update(information);

        EntryActionItems.addActionItemsForGuiInResponse(items, response);
        updateProgressCompleted(this);
    }
    
    private void collectionRequest(Element request, Element response, boolean resetScopeSnashot, boolean resetSession, boolean immediateLoadParameters) throws PssInternalException {
        updateProgress(this, new Progress(200001, "processes collection"));
        SetupProcess process;
        
        // An empty list, as after a reset, means the setup-process parameter names the process to
        // get or create; otherwise the first existing process is the one handled.
        if (m_processes.getProcesses().size() == 0) {
            Parameters parameters = ParametersXml.produce(request);
            String processName = parameters.getParameterValue("setup-process", true);
            process = m_processes.getOrCreate(processName, request, this);
        }
        else {
            process = m_processes.getProcesses().getFirst();
        }
        
        if (immediateLoadParameters)
            m_processes.loadParameters(request, FactorySetupMode.UNINSTALL);
        
        // Decided once, so the handled process and all other processes see the same summary flag.
        boolean isSummary = isSummaryRequest(request);
        
        // Results gather in a temporary element and move into the response only at the end, so an
        // exception partway leaves the response without partial collection output.
        Element tempResponse = new Element("temp");

        // The defaults history is updated twice around the collections: here with true and the
        // reset flag, and again with false, false once all processes and the summary are done.
        DefaultsHistory.updateDefaults(this, request, true, resetSession);
        collectionRequest(process, request, tempResponse, resetScopeSnashot, resetSession, isSummary);
        
        handleOtherProcesses(request, tempResponse, process, resetScopeSnashot, resetSession, isSummary);

        // The summary is built for the handled process, using all processes and its current
        // defaults, and follows the output of the other processes.
        if (isSummary) {
            EntrySummary entry = new EntrySummary(process, m_processes);
            entry.setDefaults(DefaultsHistory.load(this, process).getDefault());
            tempResponse.addContent(entry.invoke());
        }
        
        DefaultsHistory.updateDefaults(this, request, false, false);
        
        response.addContent(tempResponse.removeContent());

    }
    
    /**
     * Processes are matched by identity to skip the one already handled; each other process first
     * takes the mode of the first process, with its own defaults, and then runs the same
     * collection. A null mode skips the mode update.
     */
    private void handleOtherProcesses(Element request, Element response, SetupProcess handledProcess, boolean resetScopeSnashot, boolean resetSession, boolean isSummary) throws PssInternalException {
        
        // update other processes, iterating over a clone to avoid affecting the original list
        
        SetupProcesses cloned = new SetupProcesses(m_processes);

        // The mode comes from the first process of the original list, which is the handled process
        // whenever the list was not empty.
        SetupMode mode = m_processes.getProcesses().getFirst().getMode();
        
        for (SetupProcess process : cloned.getProcesses()) {
            if (handledProcess == process)
                continue;
            
            if (mode != null) {
                Defaults defaults = DefaultsHistory.load(this, process).getDefault();
                // update the mode
                process.updateMode(handledProcess, mode, defaults);
            }
            collectionRequest(process, request, response, resetScopeSnashot, resetSession, isSummary);
        }
    }
    
    /**
     * Loads the defaults and the collection snapshot for one process, lets the collection handle
     * the current request id, and moves the result's children into the given response.
     */
    private void collectionRequest(SetupProcess process, Element request, Element response, boolean resetScopeSnashot, boolean resetSession, boolean isSummary) throws PssInternalException {

        Defaults defaults = DefaultsHistory.load(this, process).getDefault();
        ParametersCollection collection = ParametersCollectionSnapshots.load(this, request, process, resetSession);

        Element result;
        
        try {
            result = collection.handleGuiRequest(this, getRequestId(), request, isSummary, defaults, resetScopeSnashot, PROCESS_COLLECTION);
        }
        catch (Exception e) {
            // rollback in case of an error
            ParametersCollectionSnapshots.revert(this, process);
            // Any Exception reverts only this process's snapshot; processes collected earlier in
            // the same request keep their changes, and the original exception is wrapped as the
            // cause.
            throw new InfraException(e, "rollback due to error");
        }

        response.addContent(result.removeContent());
    }

    /**
     * Only the presence of both elements counts; the summary element's content is ignored, so
     * <required-response-elements><summary/></required-response-elements> gives true.
     */
    private boolean isSummaryRequest(Element request) throws PssInternalException {
        // the summary is requested by a summary child of the required-response-elements element

        Element fields = request.getChild("required-response-elements");
        if (fields == null)
            return false;

        Element summary = fields.getChild(SUMMARY);
        if (summary == null)
            return false;

        return true;
    }
}

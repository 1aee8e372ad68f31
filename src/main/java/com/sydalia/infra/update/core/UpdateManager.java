package com.sydalia.infra.update.core;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbActionItem;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.security.core.Auditing;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.parallel.ParallelAction;
import com.sydalia.infra.setup.core.parallel.ParallelNotifier;
import com.sydalia.infra.setup.core.parallel.ParallelRequest;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.requests.parallel.RequestParallelEnd;
import com.sydalia.infra.update.UpdateLogger;
import com.sydalia.infra.update.core.applied.AppliedUpdates;
import com.sydalia.infra.update.core.applied.UpdateCheckedMode;
import com.sydalia.infra.update.core.install.ServersDiskSpace;
import com.sydalia.infra.update.core.install.ServersGroupUpdatesInstaller;
import com.sydalia.infra.update.core.install.UpdateClassMode;
import com.sydalia.infra.update.core.install.UpdatesApplyParameters;
import com.sydalia.infra.update.core.load.Download;
import com.sydalia.infra.update.core.load.KnownUpdates;
import com.sydalia.infra.update.core.server.ServerWithUpdates;
import com.sydalia.infra.update.core.server.ServersWithUpdates;
import com.sydalia.shared.util.backup.BackupTask;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Random;

import org.jdom.Element;

/**
 * Per-session info on what Updates to implement and what Servers to implement them...</br>
 * The logic and flow behind the update process as it is initiated (hierarchically, //a note about
 * reloading UpdateManager from disk when needed</br>
 * For each JSP that needs I3Update stuff:</br>
 * 1. First get the parallel object, and then the UpdateManager object</br>
 * 2. Use the UpdateManager object (to show update&server lists and stuff)</br>
 * 3. If update checkboxes where changes they will be pressed, force a POST and start 1.</br>
 * </br>
 * This class is missing a tone of LOGs! Also, DbUpdates data should be refreshed constantly.
 */
public class UpdateManager {

    // ---------------------------- xml constants ------------------------
    private static final String SERIALIZE_PATH = "./products/i3fp/update/restart/manager.xml";
    public static final String ELEMENT_ROOT = "manager-data";
    private static final String ELEMENT_USER_ID = "user-id";
    private static final String ELEMENT_MODE = "mode";
    private static final String ELEMENT_UPDATES = "updates";
    private static final String ELEMENT_SERVERS = "servers";

    // ------------------------ member fields -------------------------
    /** The mode defines how patches are selected: a list before or after restart */
    private I3UpdateMode m_mode;

    /** Var#1: Patches list before restart */
    private AppliedUpdates m_appliedUpdates;

    /** Var#2: Installers list after restart */
    private ServersWithUpdates m_servers;

    private UiLanguage m_language;

    /** For supporting the passive parallel mode */
    private Parameters m_parallelParametes;

    private boolean m_isDownloadRequired;

    /** Cache */
    private ActionItems m_lastRelevantActionItems;

    // ----------------------- constructors ----------------------
    /**
     * Constructor by mode and language</p>
     * m_isDownloadRequired is initially true.
     */
    public UpdateManager(int userId, I3UpdateMode mode, UiLanguage language) throws PssInternalException {
        m_mode = mode;
        m_isDownloadRequired = true;
        m_language = language;
        m_userId = userId;
        m_parallelParametes = new Parameters();

        // TODO change that to acquirement of real setup context parameters
        m_parallelParametes.setParameter("setup-process", "update");
        m_parallelParametes.setParameter("setup-mode", FactorySetupMode.INSTALL);
    }

    // -------------------- Parallel related ---------------------------

    public void setClientMachine(String clientMachine) throws PssInternalException {
        m_parallelParametes.setParameter("setup-client-machine", clientMachine);
    }

    // -------------------- File I/O stuff -----------------------------
    public void serializeToFile() throws PssInternalException {
        XmlPrinter printer = new XmlPrinter(toXml());
        printer.print(SERIALIZE_PATH);
    }

    public static UpdateManager getFromSerialized() throws PssInternalException {
        XmlBuilder builder = new XmlBuilder(SERIALIZE_PATH);
        Element root = builder.getRoot();
        return getFromXml(root);
    }

    /**
     * Rebuilds a manager from the element written by toXml. The constructor first sets default
     * parallel parameters, and they are then replaced by the ones read from XML. The user id child
     * is mandatory, while updates and servers are passed through from whatever children are
     * present.
     */
    public static UpdateManager getFromXml(Element root) throws PssInternalException {
        I3UpdateMode mode = I3UpdateMode.produce(root.getChildText(ELEMENT_MODE));
        UiLanguage language = new UiLanguage(root);
        int userId = XmlUtility.getChildTextMandatoryAsInt(root, ELEMENT_USER_ID);

        UpdateManager updateManager = new UpdateManager(userId, mode, language);
        updateManager.m_appliedUpdates = new AppliedUpdates(root.getChild(ELEMENT_UPDATES));
        updateManager.m_servers = new ServersWithUpdates(root.getChild(ELEMENT_SERVERS));
        // This assignment overwrites the "setup-process" and "setup-mode" defaults from the
        // constructor, so a restored manager keeps only the parameters that were serialized,
        // including the client machine.
        updateManager.m_parallelParametes = ParametersXml.produce(root);

        return updateManager;
    }

    public Element toXml() throws PssInternalException {
        Element root = new Element(ELEMENT_ROOT);

        root.addContent(m_language.toXml());
        root.addContent(new Element(ELEMENT_USER_ID).setText(Integer.toString(m_userId)));
        root.addContent(new Element(ELEMENT_MODE).setText(m_mode.getCode()));
        root.addContent(m_appliedUpdates.toXml(ELEMENT_UPDATES, m_language, true));
        // last boolean should reflect all updates with/without checkbox indicator
        root.addContent(m_servers.toXml(m_language, ELEMENT_SERVERS));
        root.addContent(ParametersXml.toXml(m_parallelParametes));

        return root;
    }

    // -------------- Updates operations ---------------------

    private void downloadUpdates(GuiApi guiApi) throws PssInternalException {
        // The version file and manifests are downloaded at most once for each manager. The flag
        // starts as true in the constructor and is cleared only after a successful download, so a
        // failed download is tried again on the next call.
        if (!m_isDownloadRequired) {
            return;
        }

        Download download = new Download(guiApi);
        download.downloadVersionFileAndManifests();
        m_isDownloadRequired = false;
    }

    public AppliedUpdates getAppliedUpdates(GuiApi guiApi) throws PssInternalException {
        // The typical selection is built lazily, and only in TYPICAL mode. In any other mode the
        // result stays null until setAppliedUpdates is called.
        if ((m_appliedUpdates == null) && (m_mode.equals(I3UpdateMode.TYPICAL))) {
            setAppliedUpdatesTypical(guiApi);
        }

        return m_appliedUpdates;
    }

    public void setAppliedUpdatesTypical(GuiApi guiApi) throws PssInternalException {

        UpdatesSet updates = KnownUpdates.getInstance().getAutoSelected();
        updates = updates.getNotInstalledOnEntireI3();
        updates = updates.getOkForInstallation(guiApi);
        // Prerequisites are added and cumulative replacement is turned on, and the cumulative
        // check is not skipped.
        setAppliedUpdates(guiApi, updates.getUpdatesIds(), true, true, false);
        m_servers = null; // force check

    }

    public void setAppliedUpdates(GuiApi guiApi, UpdatesIds updatesIds, boolean autoAddPrerequisites,
            boolean autoReplaceWithCumulative, boolean skipCumulativeCheck) throws PssInternalException {

        downloadUpdates(guiApi);

        m_appliedUpdates = new AppliedUpdates();
        m_appliedUpdates.addUpdatesAndPrerequisites(updatesIds, guiApi, autoAddPrerequisites,
            autoReplaceWithCumulative, skipCumulativeCheck);

        // we are obligated to add this list, without any checking and without warning if component already installed.
        m_appliedUpdates.addKnownUpdates();

        // force creation of web objects
        m_servers = null;

    }
    private boolean m_postInstall = false;

    /**
     * Runs only once after each install, since install sets m_postInstall in its finally block
     * even when it fails. The servers list is rebuilt from the applied updates, and any server
     * that is newly checked but was not checked before the install is unchecked again. This keeps
     * the user's earlier server selection.
     */
    public void updateRequiredServers() throws PssInternalException {
        if (!m_postInstall) {
            return;
        }
        m_postInstall = false;
        // The checked set must be captured before m_servers is cleared, because getServers()
        // creates fresh objects whose checked state comes from the applied updates and not from
        // the user's choice.
        DbServers prevCheckedServers = m_servers.getCheckedServers();
        // force create of new servers
        m_servers = null;
        for (ServerWithUpdates server : getServers()) {
            if (server.isChecked() && !prevCheckedServers.contains(server.getServer())) {
                server.setChecked(false);
            }
        }
    }

    /**
     * The servers are built lazily from the applied updates and sorted by priority. Setting
     * m_servers to null anywhere forces this rebuild, which also checks that the distribution
     * source is reachable. Callers need m_appliedUpdates to be set before this.
     */
    public ServersWithUpdates getServers() throws PssInternalException {
        if (m_servers == null) {
            DistributionSource.verifyDistributionSourceOk();
            m_servers = m_appliedUpdates.getServers();
            m_servers.sortByPriority();
        }

        return m_servers;
    }

    // -------------------- Miscellaneous ------------------------------
    @Override
    public String toString() {
        return m_mode.toString();
    }

    public static UpdateManager getFromSession(Session session) throws PssInternalException {
        // Gets the manager stored in the session under this class. The true flag is passed to
        // getSessionObject.
        return (UpdateManager) session.getSessionObject(UpdateManager.class, true);
    }

    // ----------------- updates selection ------------------------
    /**
     * Handle a change of selected updates after the very initial update
     * selection.</p>
     * Include all prerequisite of the selected updates and removes dependent updates (if any) only
     * of the removed updates type.
     */
    public void setAppliedUpdateChangeSelection(GuiApi guiApi, UpdatesIds updatesIds, boolean checked)
            throws PssInternalException {
        UpdateLogger.fine("checking updates check(" + checked + ") updates (" + updatesIds + ")");
        // The deep clone lets a failed add or remove restore the earlier selection, so a partial
        // change never stays. Any exception is wrapped in an InfraException.
        AppliedUpdates backup = m_appliedUpdates.deepClone();
        try {
            if (checked) {
                m_appliedUpdates.addUpdatesAndPrerequisites(updatesIds, guiApi, false, false, false);
            }
            else {
                m_appliedUpdates.removeUpdatesAndPrerequisites(guiApi, updatesIds);
            }
        }
        catch (Exception e) {
            m_appliedUpdates = backup;
            throw new InfraException(e, "select updates failed");
        }
        // refresh servers
        m_servers = null;
    }

    public void setAppliedUpdateClearAllSelection() {
        m_appliedUpdates.setMode(UpdateCheckedMode.NOT_APPLIED);
        m_servers = null;
    }

    // ------------------ servers selection -----------------------

    public void setServersChangeSelection(GuiApi guiApi, DbServer dbServer, boolean checked)
            throws PssInternalException {
        getServers().updateServerSelection(guiApi, dbServer, checked, null);
    }

    public void setServersChangeSelection(GuiApi guiApi, DbServers dbServers, boolean checked)
            throws PssInternalException {
        // The whole set is passed along with each server, so a selection change can take the other
        // servers in the same batch into account.
        for (DbServer dbServer : dbServers) {
            getServers().updateServerSelection(guiApi, dbServer, checked, dbServers);
        }
    }

    public void setServersClearAllSelection() throws PssInternalException {
        getServers().setChecked(false);
    }

    // ---------------------------- installation ---------------------------
    // the following entities are kept in a bean in order to reduce the parameters number
    // - GuiApi

    public long prepareForRestart(GuiApi guiApi, boolean skipCollides) throws PssInternalException {
        // The order of these steps matters. Collisions are checked first, then the updates are
        // downloaded, then pending action items from earlier downloads are deleted, and only then
        // are resources integrated as pre action items for after the restart.
        getServers().checkCollides(guiApi, skipCollides);

        // download (unless EAUs that require restart doesn't download...
        m_appliedUpdates.getUpdates(true, false).downloadAll(guiApi);
        // delete pending action items (from previous downloads...)
        m_appliedUpdates.getUpdates(true, false).getExistingActionItems(true).invokeDelete();
        // integrate resources as pre actionitems to be activated after i3 service restart
        m_appliedUpdates.getUpdates(true, false).integrateToResources(m_servers);
        // prepare for i3 restart
        DbServer main = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
        ServerWithUpdates server = getServers().get(main);
        // Returns a timeout of 0 when the main server is not a checked target, because no restart
        // is prepared in that case. Otherwise the timeout comes from prepareRestart.
        if ((server == null) || (!server.isChecked())) {
            // at least one installer necessarily will not install on main. Installed servers basicaly don't know if main is part of their domain/workgroup, so can't know to restart.
            return 0;
        }
        else {
            return m_appliedUpdates.prepareRestart();
        }

    }

    /**
     * Restart install runs the installers in RESTART_INSTALL mode and then writes this manager to
     * SERIALIZE_PATH, because after the restart the manager is read back with getFromSerialized
     * rather than taken from the session. Changing the order would persist state from before the
     * scan.
     */
    public void restartInstall(GuiApi guiApi) throws PssInternalException {
        scanServers(guiApi, UpdateClassMode.RESTART_INSTALL);
        serializeToFile(); // this is needed because restart fetches UpdateManager from file...
        // since server is down from now, we can't return the actionItems to client.
    }

    // ----------------- installation process ----------------------

    public ActionItems prepareForInstall(GuiApi guiApi) throws PssInternalException {
        // The DISK_SPACE scan runs before PREPARE, and its action items are discarded. Only the
        // items from the PREPARE scan are returned.
        scanServers(guiApi, UpdateClassMode.DISK_SPACE);
        return scanServers(guiApi, UpdateClassMode.PREPARE);
    }

    public ActionItems install(GuiApi guiApi) throws PssInternalException {
        try {
            // first log it
            audit();

            // Install refuses to run while pre action items remain. The audit entry is written
            // before this check, so a refused install is still audited.
            m_appliedUpdates.ensureNoPreActionItems();

            // do the real installations
            ActionItems actionItems = scanServers(guiApi, UpdateClassMode.INSTALL);

            // clean-up after install...
            DistributionSource.clearCache();

            return actionItems;
        }
        finally {
            // This is set in finally, so updateRequiredServers also reacts after an install that
            // failed.
            m_postInstall = true;
        }
    }

    private void audit() throws PssInternalException {
        String updates = m_appliedUpdates.getUpdates(true, true).toString();
        String servers = getServers().getCheckedServers().getNamesList();
        Auditing.log(m_userId, "applying updates " + updates + " on servers " + servers);
    }

    private String m_tempFolderForClasses = null;
    private int m_userId;
    private String m_cdPath = null;

    private String getTempFolderForClasses() {
        // The folder name is created once for each manager and reused by every scan. The timestamp
        // plus a random long keeps concurrent managers apart, for example
        // "./products/i3fp/update/temp/<time>_-4512".
        if (m_tempFolderForClasses == null) {
            EnhancedTime time = new EnhancedTime();
            m_tempFolderForClasses = "./products/i3fp/update/temp/" + time.getTimeForFileName() + "_"
                    + new Random().nextLong();
        }

        return m_tempFolderForClasses;
    }

    /**
     * This is the main entry point to the rest of the installation process!</p>
     * It creates the servers parameters bean, iterates on servers and invokes the next stage
     * (e.g. over-installation or patches application).
     */
    private ActionItems scanServers(GuiApi guiApi, UpdateClassMode mode) throws PssInternalException {
        UpdateLogger.fine("scanning " + getServers());

        // clean stuck tcp file transfer in parallel
        cleanStuckFileTransfer(guiApi);

        // backup the installation
        if (mode.equals(UpdateClassMode.PREPARE)) {
            BackupTask.backup();
        }

        // construct the holder bean for server scans, and use it for the scans...
        UpdatesApplyParameters parameters = new UpdatesApplyParameters(mode, guiApi, getTempFolderForClasses(),
            new ServersDiskSpace(), m_appliedUpdates.getCdVersion(), m_language, m_cdPath,
            m_appliedUpdates.getUpdates(true, false).getUpdatesIds());
        ServersGroupUpdatesInstaller installer = getServers().getInstallers(parameters);
        ActionItems actionItems = new ActionItems();

        // The finally block runs whether or not the scan throws. Action items are still filtered,
        // the INSTALL backup is still taken, and proxies are still synced. If scanServers throws,
        // actionItems is still the empty list created above.
        try {
            actionItems = installer.scanServers(parameters);
            if (mode.equals(UpdateClassMode.INSTALL)) {
                parameters.getRecoverActionItems().complete(actionItems);
            }
        }
        finally {
            // handle update requests (action items)
            handleActionItems(actionItems, guiApi, mode);
            // after last update \ install: backup the installation
            if (mode.equals(UpdateClassMode.INSTALL)) {
                BackupTask.backup();
            }
            SyncProxy.syncToAllProxies(false, false, false);
        }
        // Returns the filtered list built by handleActionItems, not the raw result of the
        // installer.
        return m_lastRelevantActionItems;
    }

    /**
     * Clean stuck FileTransfer in {@link GuiApi} to allow the usage of streaming in Parallel proxy.
     * 
     * @param guiApi
     * @throws PssInternalException
     */
    private void cleanStuckFileTransfer(GuiApi guiApi) throws PssInternalException {
        // Outside GUI mode there is no parallel session to reset, so nothing is signalled.
        if (!GuiApi.isGuiMode(guiApi)) {
            return;
        }

        RequestParallelEnd.signalSessionError(guiApi.getSessionId());
    }

    // method is too long and complex, needs to be cut
    private void handleActionItems(ActionItems actionItems, GuiApi guiApi, UpdateClassMode mode)
            throws PssInternalException {
        if (mode.equals(UpdateClassMode.INSTALL)) {
            // In INSTALL mode the servers-version action item is added here, after the installers
            // have run, rather than during the scan.
            ActionItem actionItemServerVersion = UpdatesCache.getServersVersions(false).handleActionItems();
            // during update, web service doen't have methods, so filing ActionItems is delayed to here
            if (actionItemServerVersion != null) {
                actionItems.add(actionItemServerVersion);
            }
        }
        // This list must be reset before the loop, because isIncludedByOtherUpdate compares each
        // item only against the items kept so far in this pass.
        m_lastRelevantActionItems = new ActionItems();
        // Reloads the items and keeps only the pending ones. Then any item that matches an earlier
        // kept item by everything except its update is marked completed in the database and
        // dropped, so duplicates coming from several updates are shown only once. The first
        // occurrence wins.
        actionItems = actionItems.reload().filterByPending(true);
        for (ActionItem actionItem : actionItems.getItems()) {
            if (isIncludedByOtherUpdate(actionItem)) {
                // skip action item
                DbActionItem dbActionItem = actionItem.getDbActionItem();
                dbActionItem.setCompleted(true);
                dbActionItem.update();
            }
            else {
                m_lastRelevantActionItems.add(actionItem);
            }
        }

    }

    private boolean isIncludedByOtherUpdate(ActionItem actionItem) throws PssInternalException {
        for (ActionItem relevantActionItem : m_lastRelevantActionItems.getItems()) {
            if (relevantActionItem.isMatchByAllWithoutUpdate(actionItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends notification about setup to parallel proxy</p>
     * 
     * @throws PssInternalException
     */
    public void parallelNotify(GuiApi guiApi, boolean start) throws PssInternalException {

        ParallelAction action = null;
        // A start notification is sent as COLLECTION, and any other notification as SETUP_END.
        if (start) {
            action = ParallelAction.COLLECTION;
        }
        else {
            action = ParallelAction.SETUP_END;
        }

        ParallelRequest information = new ParallelRequest(guiApi, m_parallelParametes, action);
        ParallelNotifier notifier = new ParallelNotifier();
        notifier.update(information);
    }

    public ActionItems getActionItems() throws PssInternalException {
        // The stored list is replaced by its reloaded form, so later calls see the current state
        // of the items.
        m_lastRelevantActionItems = m_lastRelevantActionItems.reload();
        return m_lastRelevantActionItems;
    }

    public void refreshUpdatesList() throws PssInternalException {
        // The known-updates cache is cleared first, so that addKnownUpdates reads a fresh list.
        KnownUpdates.clearCache();
        m_appliedUpdates.addKnownUpdates();
    }

    public void setServersSelectAll() throws PssInternalException {

        getServers().selectAll();
    }

    public int getUserId() {
        return m_userId;
    }

    public void setUserId(int userId) {
        this.m_userId = userId;
    }

    // path should be derived from language
    // also, maybe this and update stuff should be singelton anyway...
    public void setCdPath(String cdPath) {
        m_cdPath = cdPath;
    }

}

package com.sydalia.infra.main.core.attach;

import com.sydalia.alerts.settings.attach.AttachManager;
import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.agents.core.tasks.AgentsTaskStatus;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbGroupDefinition;
import com.sydalia.infra.db.DbGroupDefinitions;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbTechnologies;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.main.MainLogger;
import com.sydalia.infra.main.core.registry.MainRegistryDetails;
import com.sydalia.infra.main.core.threads.MainStartup;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.registry.sync.RegistryAttachProxy;
import com.sydalia.infra.registry.sync.RegistrySync;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.core.RolesCache;
import com.sydalia.infra.roles.core.predefined.PredefinedRoles;
import com.sydalia.infra.sdk.core.SdkPlugOutCore;
import com.sydalia.infra.security.core.Auditing;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.installers.server.SetupFileI3fp;
import com.sydalia.infra.setup.core.entities.EntityInstallation;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.shared.util.backup.BackupTask;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.dbms.HsqldbSequence;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.roles.core.login.ExternalLogin;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.ProductsResources;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.File;
import java.util.HashSet;

import org.jdom.Element;

/**
 * Attaches a proxy server (local or remote) to the main.
 */
public class Attach
{
    private static final int PROGRESS_DB_LOAD = 30;
    public static final int PROGRESS_DB_SAVE = 30;
    public static final int PROGRESS_DB_SAVE_ROLES = 30;
    private static final int PROGRESS_UPDATE_COMMUNICATION_ENCRYPTION = 30;
    private static final int PROGRESS_REGISTRY_LOAD = 30;
    private static final int PROGRESS_UPDATE_PASSWORD_ENCRYPTION = 30;
    private static final int PROGRESS_DB_SYNC = 30;
    private static final int PROGRESS_REGISTRY_SYNC = 30;
    private static final int PROGRESS_DISTRIBUTION = 30;
    private static final int PROGRESS_ALERTS = 30;

    /** overall progress */
    public final static int PROGRESS_ALL = 301;

    /** The proxy alias */
    private String m_proxyAlias;
    /** The proxy full name */
    private String m_proxyFullName;
    /** The proxy port */
    private int m_proxyPort;

    /** True if this is an attach of the local installation */
    private boolean m_isLocal;

    /** The encryption supplied by the user in the server attach screen */
    private String m_encryptionFolderSuppliedByUser;
    /** The encryption used for the proxy */
    private String m_encryptionFolderUsedForProxy;

    /** The GUI API */
    private GuiApi m_guiApi;

    /** true if to relay communication after attach */
    private boolean m_relayToMain;
    /** true if to relay to servers */
    private Boolean m_relayToServers;

    /** the action items generated during the process */
    private ActionItems m_items;
    /** db proxy */
    private DbProxy m_proxy;
    /** The proxy db info */
    private ProxyDbInformation m_proxyDbInformation;

    /**
     * Constructor for LOCAL attach.
     *
     * @throws PssInternalException
     */
    public Attach() throws PssInternalException
    {
        // A local attach is created outside the main thread mode; invoke switches it on before any
        // work.
        MainThread.setMainThread(false);

        SiteConfigParms parms = new SiteConfigParms();
        m_proxyFullName = parms.getI3FPServerAddress();
        m_proxyAlias = m_proxyFullName;
        m_proxyPort = parms.getI3FPServerPort();
        m_isLocal = true;

        // The sequences are only brought up to date and the DB information loaded when the
        // database is ready; if it is not, m_proxyDbInformation stays null and handleDbObjects
        // falls back to the proxy known to the DB manager.
        if (PmdbManager.getInstance().isReady())
        {
            HsqldbSequence.updateToMaxFromAllTables();

            m_proxyDbInformation = new ProxyDbInformation(m_proxyFullName, m_proxyPort, true);
        }

        m_relayToMain = false;
        m_relayToServers = null;
    }

    /**
     * Constructor for REMOTE attach.
     *
     * @param guiApi                    the progress API
     * @param proxyServer               the proxy server
     * @param proxyPort                 the proxy port
     * @param proxyAlias                the proxy alias
     * @param encryptionFolder          the encryption folder
     * @param user                      the login user
     * @param encryptedPassword         the login password, encoded for transfer
     * @param showCopyMessage           true to display a message asking to copy encryption files
     * @param relayToMain               true to relay communication to main after attach
     * @param relayToServers            true to relay communication to servers after attach
     * @throws PssInternalException
     */
    public Attach(GuiApi guiApi, String proxyServer, int proxyPort, String proxyAlias, String encryptionFolder,
                  String user, String encryptedPassword, boolean showCopyMessage, boolean relayToMain, Boolean relayToServers) throws PssInternalException
    {
        // init attach
        m_proxyAlias = proxyAlias;
        m_proxyFullName = proxyServer;
        m_proxyPort = proxyPort;
        m_encryptionFolderSuppliedByUser = encryptionFolder;
        m_guiApi = guiApi;
        if (m_proxyAlias == null)
        {
            getAlias();
        }
        m_isLocal = false;
        m_relayToMain = relayToMain;
        m_relayToServers = relayToServers;

        // init progress
        GuiApiProgress.updateProgress(m_guiApi, 0, PROGRESS_ALL, "start attach");

        // verifications
        verifyNotLocalProxy();
        // The order matters: the login uses the encryption folder that verifyProxyAccessible
        // picks, and loading the proxy data needs both to succeed first.
        verifyNotAlreadyComplete();
        verifyProxyAccessible(showCopyMessage);
        verifyLogin(user, encryptedPassword);

        // db load
        GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(11729, "db load"));
        // This fills m_proxyDbInformation, which verifyProxyServerAccessible reads next, so the
        // two calls cannot be swapped.
        loadProxyInformationRemote();

        // verify proxy server accessible
        verifyProxyServerAccessible();

        GuiApiProgress.updateProgress(m_guiApi, PROGRESS_DB_LOAD, "db load");

        // audit
        Auditing.log(user, "attaching node " + m_proxyAlias);
    }


    /**
     * Verify that the proxy server is accessible (unless the new proxy relays to servers)
     *
     * @throws PssInternalException
     */
    private void verifyProxyServerAccessible() throws PssInternalException
    {
        // A proxy that relays to servers is not reached directly, so there is no listener check; a
        // null value counts as not relaying.
        if (m_relayToServers != null && m_relayToServers)
        {
            return;
        }

        // verify that the proxy server is accessible
        String proxyServer = m_proxyDbInformation.getProxyServerName();
        CommunicationVerifier verifier = new CommunicationVerifier();
        verifier.verifyListener(proxyServer, m_proxyPort, true, false);
    }

    /**
     * This method is used to detect the alias of the server to attach.
     * <p/>
     * Look up the proxy in DB and otherwise generate a unique name for the proxy.
     *
     * @throws PssInternalException Unexpected error
     */
    private void getAlias() throws PssInternalException
    {
        DbProxy dbProxy = DbProxy.loadByNameAndPort(m_proxyFullName, m_proxyPort, false);
        // A proxy already known by name and port keeps its stored alias, so reattaching does not
        // create a new one.
        if (dbProxy != null)
        {
            m_proxyAlias = dbProxy.getAlias();
            return;
        }

        // Builds a unique alias from the full name: for example, if "host" and "host_1" are taken,
        // the loop stops at "host_2". The loop ends only when no proxy holds the candidate alias.
        m_proxyAlias = m_proxyFullName;
        int sequence = 0;
        while (true)
        {
            dbProxy = DbProxy.loadByAlias(m_proxyAlias, false);
            if (dbProxy == null)
            {
                break;
            }

            sequence++;
            m_proxyAlias = m_proxyFullName + "_" + sequence;
        }
    }

    /**
     * Get the proxy object used for the attach operation
     *
     * @return The attached proxy object
     */
    public DbProxy getAddedProxy()
    {
        return m_proxy;
    }

    /**
     * Verify that we are not attaching an already attached server.
     * We check both the proxy alias and the server full name + port.
     *
     * @throws PssInternalException Unexpected error
     */
    private void verifyNotAlreadyComplete() throws PssInternalException
    {
        // Both lookups are needed because the alias and the name plus port can each match a
        // different row.
        DbProxy dbProxy;

        // verify alias
        dbProxy = DbProxy.loadByAlias(m_proxyAlias, false);
        verifyNotAlreadyComplete(dbProxy, 11755);

        // verify fullName + Port
        dbProxy = DbProxy.loadByNameAndPort(m_proxyFullName, m_proxyPort, false);
        verifyNotAlreadyComplete(dbProxy, 11756);
    }

    /**
     * General check that we are not attaching an already attached server.
     *
     * @param dbProxy      The proxy row from the DB
     * @param resource     The resource to be used in case of an exception
     * @throws InfraException
     * @throws PssInternalException
     */
    private void verifyNotAlreadyComplete(DbProxy dbProxy, int resource) throws InfraException, PssInternalException
    {
        // verify existing proxy
        if (dbProxy == null)
        {
            return;
        }

        // verify console complete
        if (!dbProxy.getEnabled())
        {
            return;
        }

        // verify starter is done
        if (DbInstances.loadByProxy(dbProxy, true).size() == 0)
        {
            return;
        }

        // error, throw an exception
        InfraException e = new InfraException(null, "proxy already attached");
        e.setErrorNumber(resource);
        e.setParameter("proxy", m_proxyAlias);
        e.setParameter("host", m_proxyFullName);
        e.setParameter("port", m_proxyPort);
        throw e;
    }

    /**
     * Verify that the proxy we are attaching to is not the local installation.
     *
     * @throws PssInternalException
     */
    private void verifyNotLocalProxy() throws PssInternalException
    {
        DbProxy dbProxy;

        // verify alias
        dbProxy = DbProxy.loadByAlias(m_proxyAlias, false);
        if (dbProxy == null)
        {
            return;
        }

        // Only the row that is the main's own proxy blocks the attach; any other row with this
        // alias is handled by verifyNotAlreadyComplete.
        if (!RegisteredProductInfrastructure.TYPE_MAIN.getProxy().equals(dbProxy))
        {
            return;
        }

        // error, throw an exception
        InfraException e = new InfraException(null, "cannot attach to local installation");
        e.setErrorNumber(11720);
        throw e;
    }

    /**
     * Load the proxy info remotely. Verify required info to continue can be loaded.
     *
     * @throws PssInternalException
     */
    private void loadProxyInformationRemote() throws PssInternalException
    {
        // get versions
        Requestor requestor = new Requestor("in-main-simple-handler-with-user", m_proxyFullName, m_proxyPort);
        requestor.setEncryptionFolder(m_encryptionFolderUsedForProxy);
        // parms - with the local address & port
        SiteConfigParms parms = new SiteConfigParms();
        Parameters parameters = new Parameters();
        parameters.setParameter("host", parms.getI3FPServerAddress());
        parameters.setParameter("port", parms.getI3FPServerPort());
        requestor.addRequest("attach-get-proxy-data", parameters);
        requestor.sendRequests();

        // verify main version
        ProxyVersionInformation proxyVersionInformation = verifyVersion(requestor.getFirstResponse());

        // verify login method
        verifyLoginMethod(requestor.getFirstResponse());

        // load db info
        m_proxyDbInformation = new ProxyDbInformation(requestor.getFirstResponse(), proxyVersionInformation);
    }

    /**
     * Verify any required config is ok before attach
     *
     * @throws PssInternalException Unexpected error
     */
    public static void preAttachVerifications() throws PssInternalException
    {
        // verify distribution source config is ok
        DistributionSource.verifyDistributionSourceOk();
    }


    /**
     * Perform the attach and set main on the attached node.
     *
     * @param detachMode     true if only detach needs to be performed
     * @return Action items list
     * @throws PssInternalException
     */
    public ActionItems invoke(boolean detachMode) throws PssInternalException
    {
        // trace
        SetupLogger.trace("Attach starting for " + m_proxyFullName + ":" + m_proxyPort + ". detach mode (" + detachMode + ")");

        // init
        m_items = new ActionItems();
        MainThread.setMainThread(true);

        if (PmdbManager.getInstance().isReady())
        {
            preAttachVerifications();

            // final and complete backup
            BackupTask.backup();

            // update communication cache
            new CacheUpdate().refreshCommunication();
        }

        // A local attach of a main that is already initialized does nothing more and returns an
        // empty list; otherwise the host and port are put in memory first so that requests can be
        // received.
        if (m_isLocal)
        {
            if (MainStartup.isMainInitialized())
            {
                // main already initialized
                return m_items;
            }
            // init main registry details
            setMainInMemory();
        }

        // The main's side must be complete before set-main is sent to the node, and the sync,
        // alerts and enabling steps run only after it.
        preSetMainActions(detachMode);

        // set main on the attached node
        setProxyMain(m_proxy, m_isLocal);

        postSetMainActions();

        return m_items;
    }

    /**
     * Perform actions on the main before delegating to the attached node to make itself a server.
     *
     * @param onlyDetachMode     true if only detach needs to be performed
     * @throws PssInternalException
     */
    private void preSetMainActions(boolean onlyDetachMode) throws PssInternalException
    {
        // handle DB
        handleDbObjects(onlyDetachMode);

        // empty cache
        RolesCache.clearCache(false, false, null);

        // clean up redundant roles (before attaching a server)
        if (PmdbManager.getInstance().isReady())
        {
            Roles.getInstance().deleteEmptyRoles(false);
        }

        // update proxy encryption
        ProxyEncryption proxyEncryption = null;
        // proxyEncryption is created only for a remote attach; the password step further down uses
        // it under the same condition, so both conditions must stay in step.
        if (!m_isLocal)
        {
            GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(11732, "update communication"));
            proxyEncryption = new ProxyEncryption(m_proxy, m_encryptionFolderSuppliedByUser);
            proxyEncryption.updateCommunicatonEncryption(m_items);
            GuiApiProgress.updateProgress(m_guiApi, PROGRESS_UPDATE_COMMUNICATION_ENCRYPTION, "update communication");

            // get the i3 distribution source files
            GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(11733, "copy distribution"));
            DistributionSource.getInstance().attach(m_proxy, m_items, m_guiApi);
            GuiApiProgress.updateProgress(m_guiApi, PROGRESS_DISTRIBUTION, "copy distribution");
        }

        // update registry
        MainThread.setMainThread(true);
        PmdbManager pmdbManager = PmdbManager.getInstance();
        GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(11734, "registry load"));
        // The proxy's registry is copied only after the communication encryption is updated, since
        // that update runs earlier.
        new RegistryAttachProxy(m_proxy.getId()).copyProxyRegistryToMain();
        GuiApiProgress.updateProgress(m_guiApi, PROGRESS_REGISTRY_LOAD, "registry load");

        // load & save password info
        if (!m_isLocal)
        {
            GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(11735, "password encryption"));
            proxyEncryption.updatePasswordEncryption(m_items);
            GuiApiProgress.updateProgress(m_guiApi, PROGRESS_UPDATE_PASSWORD_ENCRYPTION, "password encryption");
        }

        MainThread.setMainThread(true);
        if (pmdbManager.isReady())
        {
            // add local product installation to entity installation
            if (m_isLocal)
            {
                new EntityInstallation(m_proxy, new SiteConfigParms().getLocalName(), RegisteredProductInfrastructure.TYPE_MAIN).add();
            }

            // handle dormancy
            m_proxyDbInformation.handleDormant(m_items);
        }

        // sync the proxy registry
        GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(11737, "sync registry"));
        // Only a remote proxy has a registry to sync; disabled proxies are included because the
        // new proxy is still disabled at this point.
        if (!m_isLocal)
        {
            RegistrySync registrySync = new RegistrySync(m_proxy.getId());
            registrySync.setHandleDisabledProxies(true);
            registrySync.sync();
        }

        GuiApiProgress.updateProgress(m_guiApi, PROGRESS_REGISTRY_SYNC, "sync registry");

        // other operations
        if (pmdbManager.isReady())
        {
            // download & save external resources
            updateSdkResources();
            new ProductsResources().attach(m_proxy);
        }
    }

    /**
     * Copy missing SDK resources from the attached proxy's server
     *
     * @throws PssInternalException
     */
    private void updateSdkResources() throws PssInternalException
    {
        // the source file handler
        DbServer newServer = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer(m_proxy);
        FilesHandler sourceFilesHandler = new FilesHandler(newServer);

        // copy
        updateSdkResources(sourceFilesHandler);
    }


    /**
     * Copy missing SDK resources from the source to the local installation
     *
     * @param sourceHandler     the source files handler
     * @throws PssInternalException
     */
    public static void updateSdkResources(FilesHandler sourceHandler) throws PssInternalException
    {
        // the target folder
        String adminResources = "./products/gui/website/webapps/i3/Admin/language/" + UiLanguage.DEFAULT + "/";

        // get the lists
        HashSet<String> newResourceFiles = sourceHandler.getAllFilesList(adminResources, true);
        HashSet<String> localResourceFiles = new FilesHandler().getAllFilesList(adminResources, true);

        // copy non-existing SDK resources
        for (String file : newResourceFiles)
        {
            String fileName = new File(file).getName();
            // Only files whose name starts with "resSDK" and that are missing locally are copied;
            // existing local files are never overwritten. Paths are compared as full relative
            // paths.
            if (fileName.startsWith("resSDK") && !localResourceFiles.contains(file))
            {
                sourceHandler.getFile(file, file);
            }
        }

        // clear UI message constants cache (in memory) to be reloaded on demand
        UiMessageConstants.clearCache();
    }


    /**
     * Perform actions on the main after delegating to the attached node to make itself a server.
     *
     * @throws PssInternalException
     */
    private void postSetMainActions() throws PssInternalException
    {
        PmdbManager pmdbManager = PmdbManager.getInstance();
        if (pmdbManager.isReady())
        {
            GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(11736, "sync"));
            // The DB sync runs only when the proxy information reports the proxy as ready.
            if (m_proxyDbInformation.isProxyReady())
            {
                SyncProxy.attach(m_proxy.getId());
            }

            GuiApiProgress.updateProgress(m_guiApi, PROGRESS_DB_SYNC, "sync");

            // refresh caches
            DistributionSource.clearCache();
            UpdatesCache.getServersVersions(false).handleActionItems();

            // create predefined roles and refresh cache for main
            PredefinedRoles.invoke();
            CacheUpdate.updateMain(true, true, false, false);

            // update alerts
            GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(11738, "alerts"));
            alertsAttach(m_proxy, m_guiApi, false);
            GuiApiProgress.updateProgress(m_guiApi, PROGRESS_ALERTS, "alerts");

            // notify network
            inform(m_proxy, "ATTACH");
            inform(RegisteredProductInfrastructure.TYPE_MAIN.getProxy(), "ATTACH-ON-MAIN");

            // final backup, after sync operations
            BackupTask.backup();
        }
        // The flag is set even when the database is not ready, so a later local attach returns
        // early.
        QuickRegistry.setValue("/registry/products/infrastructure/main/details/main-initialized", true);

        if (pmdbManager.isReady())
        {
            // proxy was not enabled at first, update it now that main is initialized
            handleRelayToMain();
            removePlugOutActionItems();
            deleteIrrelevantSlaGrouping();
            // reload proxy after sync and enable it
            m_proxy = DbProxy.loadById(m_proxy.getId(), true);
            m_proxy.setEnabled(true);
            m_proxy.update();
        }

        CacheUpdate.updateMainStandard();
        new CacheUpdate().refreshCommunication();

        // start agents status task
        new Thread(new AgentsTaskStatus()).start();
    }

	public static void deleteIrrelevantSlaGrouping() throws PssInternalException {
		TechnologiesCodes installed = new TechnologiesCodes();
		for (DbInstance dbInstance : DbInstances.loadAllOnAllProxies(true)) {
			installed.add(dbInstance.getTechnologyCode());
		}
		deleteIrrelevantSlaGrouping(installed);
	}

	private static void deleteIrrelevantSlaGrouping(TechnologiesCodes installedTechnologies) throws PssInternalException {
		for (DbGroupDefinition dbGroupDefinition : DbGroupDefinitions.loadAll(false)) {
			String technology = dbGroupDefinition.getTechnology();
			TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(technology);
			// A group definition is deleted when no instance on any proxy uses its technology.
			if (!installedTechnologies.getAll().contains(technologyCode)) {
				dbGroupDefinition.deleteDefinition();
			}
		}
	}

    /**
     * Remove the plug-out action items of SDK technologies that have installed instances.
     *
     * @throws PssInternalException Unexpected error
     */
    public static void removePlugOutActionItems() throws PssInternalException
    {
        for (DbTechnology dbTechnology : DbTechnologies.loadAll())
        {
            // Only technologies marked "SD" are handled; their plug-out item is removed once any
            // proxy has an instance of them.
            if ("SD".equals(dbTechnology.getI3Based()))
            {
                // the technology is SDK
                if (DbInstances.loadByTechnologyOnAllProxies(dbTechnology, true).size() > 0)
                {
                    // the technology has an instance installed
                    SdkPlugOutCore.getPlugOutActionItem(dbTechnology.getTechnologyCode()).delete();
                }
            }
        }
    }

    /**
     * Handle having the new installation relay communication to main
     *
     * @throws PssInternalException
     */
    private void handleRelayToMain() throws PssInternalException
    {
        // Nothing is sent when relay to main is off.
        if (!m_relayToMain)
        {
            return;
        }

        // send request
        Element request = new Element("request");
        request.addContent(new Element("relay-to-main").setText(String.valueOf(m_relayToMain)));
        request.addContent(new Element("proxy-id").setText(String.valueOf(m_proxy.getId())));

        Requestor requestor = new Requestor("in-main-simple-handler-with-user", "/main");
        requestor.addRequest("request-relay-to-main-update", request);
        requestor.sendRequests();
    }

    /**
     * Save information relevant to the DB.
     *
     * @param onlyDetachMode     true if only detach needs to be performed
     * @throws PssInternalException Unexpected error
     */
    private void handleDbObjects(boolean onlyDetachMode) throws PssInternalException
    {
        PmdbManager manager = PmdbManager.getInstance();
        if (!manager.isReady())
        {
            // use the proxy known to the DB manager
            m_proxy = manager.getProxy();
            return;
        }

        // add proxy (disabled)
        addProxy(onlyDetachMode);
        if (onlyDetachMode)
        {
            return;
        }

        // save server info & resource pools
        try
        {
            m_proxyDbInformation.saveDbObjects(m_proxy, m_guiApi, m_items);
        }
        catch (Throwable e)
        {
            // Rollback on any failure, including errors and runtime exceptions: the settings and
            // the half-built proxy row are removed so that a retry does not find a disabled
            // leftover. A failure during cleanup is only logged, so the original cause is the one
            // that gets rethrown.
            try
            {
                ProxyDbInformation.cleanProxySettings(m_proxy, true);
                m_proxy.delete();
            }
            catch (PssInternalException e1)
            {
                MainLogger.getLogger().warning("1002815", e1);
            }

            // wrap original exception
            throw new InfraException(e, "save proxy failed");
        }

        // update relay to servers (now that DB is set)
        if (m_relayToServers != null)
        {
            m_proxy.setRelayToServers(m_relayToServers);
            m_proxy.update();
        }
    }

     /**
      * Inform an event
      *
      * @param proxy    the affected proxy
      * @param event   the event
      * @throws PssInternalException inform error
      */
     private void inform(DbProxy proxy, String event) throws PssInternalException
     {
         InformerParameters parameters = new InformerParameters(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(), InstallationCode.FOCAL.getCode(), null, Integer.valueOf(proxy.getId()), event);
         InformerRequestor requestor = new InformerRequestor();
         requestor.addRequest(parameters);
         requestor.send();
     }

    /**
     * Perform attach required in alerts
     *
     * @param proxy  the attached proxy
     * @param guiApi progress GUI API
     * @param onlyDetach true to only detach data of same proxy (rollback)
     * @throws PssInternalException Unexpected error
     */
    public static void alertsAttach(DbProxy proxy, GuiApi guiApi, boolean onlyDetach) throws PssInternalException
    {
        // return if alerts is not installed
        if (!RegisteredProductAlertsFocal.TYPE_FOCAL.isInstalled(proxy))
        {
            return;
        }

        // detach alerts data of the proxy
        new AttachManager(Integer.toString(proxy.getId()), guiApi).detach();

        if (onlyDetach)
        {
            return;
        }

        // attach alerts data of the proxy
        new AttachManager(Integer.toString(proxy.getId()), guiApi).attach();
    }


    /**
     * Verify versions compatible
     *
     * @param response     the response element
     * @return the proxy version info, or null if the proxy is not main
     * @throws PssInternalException Unexpected error or versions incompatible
     */
    private ProxyVersionInformation verifyVersion(Element response) throws PssInternalException
    {
        if (response.getChild("not-main") != null)
        {
            // return null if the proxy is not main
            return null;
        }

        // construct information
        return new ProxyVersionInformation(response);
    }

    /**
     * Verify login methods exactly match.
     *
     * @param response            the proxy response (main configuration response)
     * @throws PssInternalException   Unexpected error or incompatible login methods
     */
    private void verifyLoginMethod(Element response) throws PssInternalException
    {
        ProxyLoginMethod proxyLoginMethod = ProxyLoginMethod.loadFromXml(response);
        // An attach is allowed only when the proxy's login method equals the one a new
        // ProxyLoginMethod holds here; any difference stops it.
        if (proxyLoginMethod.equals(new ProxyLoginMethod()))
        {
            return;
        }

        // login methods differ
        InfraException e = new InfraException(null, "cannot perform attach, login methods must be the same");
        e.setErrorNumber(11714);
        e.setParameter("attached", m_proxyAlias);
        e.setParameter("main", new SiteConfigParms().getI3FPServerAddress());
        throw e;
    }

    /**
     * Set the main settings in the memory to allow requests to be received
     *
     * @throws PssInternalException Unexpected error
     */
    private void setMainInMemory() throws PssInternalException
    {
        // update registry (in memory)
        MainRegistryDetails registry = MainRegistryDetails.getInstance();
        registry.setSetting("host", m_proxyFullName);
    	registry.setSetting("port", m_proxyPort);
    }

    /**
     * Verify that the proxy server, which is about to be attached, can be accessed using the current encryption.
     *
     * @param showCopyMessage   true to display a message asking to copy encryption files
     * @throws PssInternalException Unexpected error
     */
    private void verifyProxyAccessible(boolean showCopyMessage) throws PssInternalException
    {
        // verify encryption is the same & copy to memory if needed
        ServerEncryptionCheck check = new ServerEncryptionCheck(m_guiApi, m_proxyFullName, m_proxyPort, m_encryptionFolderSuppliedByUser, showCopyMessage);
        check.verifyServerUp();

        // keep the encryption used for the proxy
        m_encryptionFolderUsedForProxy = check.getUsedEncryption();
    }

    /**
     * Verify the login is ok using the user / password provided by the user.
     *
     * @param user             the user name
     * @param encodedPassword  the encoded password (requires decoding)
     * @throws PssInternalException If the login is unsuccessful
     */
    private void verifyLogin(String user, String encodedPassword) throws PssInternalException
    {
        // The password arrives encoded for transfer and is decoded just before the login check;
        // the login uses the encryption folder and address of the proxy.
        String clearPassword = new I3Encrypt().decrypt(encodedPassword);
        new ExternalLogin(user, clearPassword, false, m_encryptionFolderUsedForProxy, m_proxyFullName, m_proxyPort, true, true);
    }

    /**
     * Make the proxy the main server (insert the main to the server side).
     *
     * @param proxy          The proxy row (in the main)
     * @param isLocal        True if the attach is local
     * @throws PssInternalException Unexpected error
     */
    public static void setProxyMain(DbProxy proxy, boolean isLocal) throws PssInternalException
    {
        SiteConfigParms parms = new SiteConfigParms();

        // send a request
        Requestor requestor = new Requestor("in-main-simple-handler-with-user", proxy.getFullName(), proxy.getPort());
        Element data = new Element("data");
        // The node is given the main's address and port and its own proxy id, so that it can
        // register the main as its main.
        data.addContent(new Element("host").setText(parms.getI3FPServerAddress()));
    	data.addContent(new Element("port").setText(Integer.toString(parms.getI3FPServerPort())));
        data.addContent(new Element("proxy-id").setText(String.valueOf(proxy.getId())));
        data.addContent(new Element("is-local").setText(Boolean.toString(isLocal)));
        requestor.addRequest("set-main", data);
        requestor.sendRequests();
    }

    /**
     * Add the new proxy to DB before performing the rest of the attach (the proxy is disabled till the end of
     * the attach).
     *
     * @param onlyDetachMode     true if only detach needs to be performed
     * @throws PssInternalException Unexpected error
     */
    private void addProxy(boolean onlyDetachMode) throws PssInternalException
    {
        // load existing by alias
        m_proxy = DbProxy.loadByAlias(m_proxyAlias, false);
        if (m_proxy == null)
        {
            // load existing by name & port
            m_proxy = DbProxy.loadByNameAndPort(m_proxyFullName, m_proxyPort, false);
        }
        // An existing row found by alias or by name and port is reused instead of creating a
        // second one, so its old settings are cleared first; in detach mode the settings are left
        // as they are.
        if (m_proxy != null && !onlyDetachMode)
        {
            // clean the settings of the existing proxy
            ProxyDbInformation.cleanProxySettings(m_proxy, true, m_isLocal);
        }

        // create new proxy
        if (m_proxy == null)
        {
            // The new row reuses the id the proxy reported about itself, so main and proxy agree
            // on the id; blockSameProxyId refuses it if an enabled proxy already holds that id,
            // while a disabled leftover with the id is allowed through.
            int newProxyId = m_proxyDbInformation.getProxyId();
            blockSameProxyId(onlyDetachMode, newProxyId);
            DbProxy.cleanDeleted();
            m_proxy = new DbProxy(newProxyId, true);
        }

        // update proxy fields
        m_proxy.setAlias(m_proxyAlias);
        m_proxy.setFullName(m_proxyFullName);
        m_proxy.setPort(m_proxyPort);
        m_proxy.setRelayToMain(false);
        m_proxy.setRelayToServers(false);
        // The URL is built from the GUI port in the proxy's setup file, which for a remote proxy
        // is read over the same encryption used for the proxy, not from the communication port.
        m_proxy.setUrl("http://" + m_proxyFullName + ":" + getGuiPort());
        // The proxy stays disabled for the rest of the attach; postSetMainActions reloads it and
        // enables it only after sync, roles, alerts and the final backup have run.
        m_proxy.setEnabled(false);

        // save proxy
        m_proxy.addOrUpdate();

        // clean proxy settings
        if (!onlyDetachMode)
        {
            // Settings are cleared a second time after addOrUpdate, so a freshly created row
            // starts empty as well as a reused one.
            ProxyDbInformation.cleanProxySettings(m_proxy, true, m_isLocal);
        }
    }

	private void blockSameProxyId(boolean dectachMode, int newProxyId) throws PssInternalException {
		if(dectachMode){
			return;
		}
		
		DbProxy alreadyExistProxy = DbProxy.loadById(newProxyId, false);
		if(alreadyExistProxy==null){
			return;
		}
		if(!alreadyExistProxy.getEnabled()){
			return;
		}
		InfraException e = new InfraException(23046, "proxy id already found");
		e.setParameter("proxy-alias", m_proxyAlias);
		e.setParameter("exist-proxy-alias", alreadyExistProxy.getAlias());
		throw e;
	}

    /**
     * Get the proxy GUI port from its setup file.
     *
     * @return the GUI port
     * @throws PssInternalException
     */
    private int getGuiPort() throws PssInternalException
    {
        if (m_isLocal)
        {
            return new SetupFileI3fp(true).getGuiPort();
        }

        // load remote setup file
        FilesHandler handler = new FilesHandler(m_proxyFullName, m_proxyPort);
        handler.setEncryptionFolder(m_encryptionFolderUsedForProxy);
        String content = handler.getFileContent("infra/setup.xml");
        return new SetupFileI3fp(content).getGuiPort();
    }
}

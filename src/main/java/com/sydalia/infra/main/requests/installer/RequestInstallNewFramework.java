/*
 * Turns a remote machine into a new framework server running an i3fp listener, reporting progress
 * to the GUI as it goes. performRequest reads the machine name and port into fields, makes sure a
 * server record exists (by running a server setup or by registering it), installs and switches the
 * listener when needed, then retries copying LDAP login settings until the listener answers or a
 * timeout passes. It then attaches the machine as a proxy, copies distribution, versions and
 * completed updates from main, and runs the framework setup against the new proxy. The fields set
 * by loadInput and installServer are read by later steps, so loadInput must run first and
 * installServer before installI3fp. Action items from attach and setup are saved to the session
 * and added to the response.
 */
package com.sydalia.infra.main.requests.installer;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.communication.services.ListenerIdCheck;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbUpdate;
import com.sydalia.infra.db.DbUpdates;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.main.MainLogger;
import com.sydalia.infra.main.core.attach.Attach;
import com.sydalia.infra.main.core.registry.MainRegistrySettings;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.renamemove.core.files.RemoteFolder;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.EntryActionItems;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.entities.EntityInstallation;
import com.sydalia.infra.setup.core.entities.EntityServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.GuiApiProgressSubComponent;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Random;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Request to install new infrastructure
 *
 * Flow:
 * 1. create/get server (name and address)
 * 2. create listener (if needed)
 * 3. install server
 * 4. transfer i3fp
 * 5. switch to i3fp
 * 6. seed registry
 * 7. add server
 * 8. updates
 * 9. installation
 */
public class RequestInstallNewFramework extends GuiApiProgress
{
    public static final String REQUEST_TYPE = "install-new-framework";
    /**
     * File name prefix of transferred packages that transferI3fpFiles marks for extraction.
     */
    public static final String I3_PACKAGE_PREFIX = "psin_i3fp";

    /**
     * Progress units for each step, given to sub-components or updateProgress: server setup, file
     * transfer, i3fp install, framework setup and attach.
     */
    private static final int PROGRESS_SERVER = 10;
    private static final int PROGRESS_FILES = 60;
    private static final int PROGRESS_I3FP = 10;
    private static final int PROGRESS_FW = 100;
    private static final int PROGRESS_ATTACH = 50;
    /**
     * Total progress range announced at the start of performRequest.
     */
    private static final int PROGRESS_ALL = 231;

    /**
     * Set only when installServerSetup has run a server setup; installI3fp then installs the
     * listener even if the machine already identifies as i3fp.
     */
    private boolean m_serverInstalled;
    /**
     * Target machine name and listener port, filled by loadInput and used by nearly every step.
     */
    private String m_i3fpServer;
    private int m_i3fpPort;
    /**
     * Collects action items from attach and the framework setup for the final response.
     */
    private ActionItems m_items;

    @Override
    public void performRequest(Element request, Element response) throws Throwable
    {
        updateProgress(this, 0, PROGRESS_ALL, "initialize all");

        // action list
        m_items = new ActionItems();

        // User id passed on to both setup processes.
        int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
        Parameters parameters = ParametersXml.produce(request);

        // Must run before any step that reads m_i3fpServer or m_i3fpPort, including
        // isServerRemoveRequired below.
        loadInput(parameters);

        DbProxy dbProxy = null;
        // Decided before installServer adds a record: true when no server record exists yet or the
        // record has no FOCAL installation.
        boolean needToRemove = isServerRemoveRequired();
        m_serverInstalled = false;
        // Called outside the try, so a failure here skips the removal in the finally block.
        DbServer dbServer = installServer(parameters, userId);
        try
        {
            installI3fp(dbServer);

            // Retry loop: a CommunicationException inside the timeout waits one second and tries
            // again, after the timeout it is rethrown; any other exception leaves at once.
            long start = System.currentTimeMillis();
            long timeout = MainRegistrySettings.getInstance().getSettingLong("i3fp-startup-timeout");
            for (;;)
            {
                try
                {
                    copyLdapSettings();
                }
                catch (CommunicationException e)
                {
                    if (System.currentTimeMillis() - start < timeout)
                    {
                        MainLogger.getLogger().fine("ignoring error and waiting", e);
                        EnhancedTime.sleep(1000);
                    }
                    else
                    {
                        throw e;
                    }
                    continue;
                }
                break;
            }

            // Runs only after the listener has accepted the LDAP settings.
            dbProxy = attach();
        }
        finally
        {
            // Runs on success and on failure alike once installServer has returned.
            if (needToRemove)
            {
                EntityServer entityServerFw = new EntityServer(dbServer);
                entityServerFw.remove(true, true);
            }
        }

        // need to copy distribtuion before any products are installed
        DistributionSource.getInstance().copyForNewFw(dbProxy);

        // Stamps every installation on the target server with the main server's version.
        updateVersion();

        // need to copy updates from main
        copyUpdates(dbProxy);
        // Cleared after the copies so later reads do not use update data cached before them.
        UpdatesCache.clearCache();

        // Points the framework setup at the proxy created by attach.
        parameters.setParameter("detected-proxy-id", dbProxy.getId());
        installFw(parameters, userId);

        // add the action items to the response
        m_items.saveToSession(this);
        EntryActionItems.addActionItemsForGuiInResponse(m_items, response);

        // Reached only when every step above completed without throwing.
        updateProgressCompleted(this);
    }

    /**
     * should server been removed after all install operations
     * @return
     * @throws PssInternalException
     */
    private boolean isServerRemoveRequired() throws PssInternalException
    {
        // Passing false yields null when no record matches the name and port.
        DbServer dbServer = getServer(false);

        if (dbServer == null)
        {
            // server not there - will remove it
            return true;
        }

        if (RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(dbServer, false))
        {
            // fw already exist - will not remove it
            return false;
        }

        // fw does not exist
        return true;
    }

    private void copyUpdates(DbProxy dbProxy) throws PssInternalException
    {
        // Source is every update recorded for main, newest first; each gets a record on the new
        // server marked completed.
        DbServer newI3fp = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer(dbProxy);
        DbServer main = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();

        for (DbUpdate updateOnMain : DbUpdates.loadByServerSortedByTimeStartingFromNewest(main))
        {
            DbUpdate copied = new DbUpdate(newI3fp, updateOnMain.getUpdateId(), true);
            copied.setCompleted(true);
            copied.addOrUpdate();
        }
    }

    /**
     * copy the LDAP settings from the current primary server to the new one
     * @throws PssInternalException
     */
    @SuppressWarnings("unchecked")
    private void copyLdapSettings() throws PssInternalException
    {
        // Sends the local LDAP registry subtree to the new listener under the login branch; a
        // CommunicationException from sending is what performRequest retries on.
        RegistryRequestBuilder builder = new RegistryRequestBuilder();
        builder.addSetBranch(1, "/registry/products/infrastructure/login/", QuickRegistry.getTree("/registry/products/infrastructure/login/ldap/"));
        builder.sendRequestToServer(m_i3fpServer, m_i3fpPort);
    }

    private void loadInput(Parameters parameters) throws PssInternalException
    {
        // Both values are mandatory; the port key is built from the machine name, e.g. machine
        // "hostA" reads "server-machine-port-hostA".
        m_i3fpServer = parameters.getParameterValue("i3fp-server-machine-name", true);
        String portParameter = "server-machine-port-" + m_i3fpServer;
        m_i3fpPort = parameters.getParameterValueAsInteger(portParameter, true);
    }

    private DbProxy attach() throws PssInternalException
    {
        // Connects with admin credentials encrypted by I3Encrypt and keeps the attach action
        // items.
        GuiApiProgressSubComponent sub = new GuiApiProgressSubComponent(this, PROGRESS_ATTACH, "attach");
        Attach attach = new Attach(sub, m_i3fpServer, m_i3fpPort, null, null, "admin", new I3Encrypt().encrypt("admin"), false, false, null);
        m_items.add(attach.invoke(false));

        // remove the BA from the FW server
        new EntityInstallation(attach.getAddedProxy(), m_i3fpServer, RegisteredProductInfrastructure.TYPE_BA).remove(true);

        return attach.getAddedProxy();
    }

    private void updateVersion() throws PssInternalException
    {
        // Version of the main server, applied to each installation of the target record.
        UpdateVersion mainVersion = UpdatesCache.getServersVersions(false).getMainServerVersion();
        for (DbInstallation dbInstallation : getServer(true).getInstallations(false))
        {
            dbInstallation.setVersion(mainVersion.toString());
            dbInstallation.update();
        }
    }

    private void installFw(Parameters parameters, int userId) throws PssInternalException
    {
        // Runs the framework setup with the request parameters, which by now carry the detected
        // proxy id.
        GuiApiProgressSubComponent subComponent = new GuiApiProgressSubComponent(this, PROGRESS_FW, "fw process");

        parameters.setParameter("packages-clean", false);
        SetupProcess process = SetupProcess.produceAndRun(parameters, subComponent, userId, false);
        m_items.add(process.getActionItems());
    }

    private DbServer getServer(boolean mandatory) throws PssInternalException
    {
        DbServer dbServer;
        // Callers pass false where a missing record is expected and checked for null, true where
        // the record must exist.
        dbServer = DbServer.loadByFullNameAndPort(m_i3fpServer, m_i3fpPort, false, mandatory);
        return dbServer;
    }

    private DbServer installServer(Parameters fwParameters, int userId) throws Throwable
    {
        String serverAlias;
        // An existing record is checked first and returned unchanged when it already has a
        // listener; otherwise its name becomes the alias for the setup.
        DbServer dbServer = getServer(false);
        if (dbServer != null)
        {
            verifyServerOkForFwInstallation(dbServer);
            if (RegisteredProductInfrastructure.containsListener(dbServer, false))
            {
                // fw server already exist
                return dbServer;
            }

            // fw installation not found
            serverAlias = dbServer.getName();
        }
        else
        {
            // generate name for server proxy
            do
            {
                // Picks a random alias such as "fwserver-123456" and draws again while any server
                // already uses that name.
                serverAlias = "fwserver-" + Math.abs(new Random().nextInt());
            } while (DbServer.loadByNameGlobal(serverAlias, true, false) != null);
        }

        // A machine already answering as i3fp is only registered; otherwise the stale i3fp.xml is
        // removed and a server setup runs, after which the record must exist.
        if (isAlreadyI3fp())
        {
            // already i3fp installed, need only to add proxy + server + installation
            return addServerWithoutSetup(serverAlias);
        }
        else
        {
            // need to install listener here
            deleteI3fpXml();
            installServerSetup(fwParameters, userId, serverAlias);

            // reload the added server
            return getServer(true);
        }
    }

    private DbServer addServerWithoutSetup(String serverAlias) throws PssInternalException
    {
        // Registers the machine under the main proxy, detecting its OS over the given port, and
        // adds a BA installation record; m_serverInstalled stays false on this path.
        EntityServer entityServer = new EntityServer(RegisteredProductInfrastructure.TYPE_MAIN.getProxy(), serverAlias, m_i3fpServer);
        DbServer dbServer = entityServer.addByGetOs(m_i3fpPort, true);
        new EntityInstallation(dbServer, RegisteredProductInfrastructure.TYPE_BA).add();
        return dbServer;
    }

    /**
     * is the fw server already i3fp
     * @return
     * @throws PssInternalException
     */
    private boolean isAlreadyI3fp() throws PssInternalException
    {
        try
        {
            // Any failure of the encrypted listener check counts as not i3fp; only a reachable
            // listener is asked for its identity.
            new CommunicationVerifier().verifyListener(m_i3fpServer, m_i3fpPort, true, true);
        }
        catch (Exception e)
        {
            MainLogger.getLogger().fine("assuming not i3fp", e);
            return false;
        }

        ListenerIdCheck check = new ListenerIdCheck(m_i3fpServer, m_i3fpPort);
        return check.isI3fp();
    }

    private void installServerSetup(Parameters fwParameters, int userId, String serverAlias) throws PssInternalException
    {
        // Builds a fresh parameter set keyed by alias, copying per-machine options keyed by
        // machine name, e.g. "server-machine-flavor-hostA" becomes
        // "server-machine-flavor-fwserver-42".
        Parameters serverParameters = new Parameters();
        serverParameters.setParameter("setup-process", "server");
        serverParameters.setParameter("handle-server-machine-name", serverAlias);
        serverParameters.setParameter("server-machine-physical-name-" + serverAlias, m_i3fpServer);
        serverParameters.setParameter("server-machine-port-" + serverAlias, m_i3fpPort);
        serverParameters.setParameter("setup-mode", FactorySetupMode.INSTALL);
        serverParameters.setParameter("server-machine-remote-crypt-update-" + serverAlias, true);

        // flavor
        String flavorFromFw = fwParameters.getParameterValue("server-machine-flavor-" + m_i3fpServer, true);
        serverParameters.setParameter("server-machine-flavor-" + serverAlias, flavorFromFw);

        boolean bind = fwParameters.getParameterValueAsBooleanWithDefault("server-machine-bind-listener-address-" + m_i3fpServer, false);
        serverParameters.setParameter("server-machine-bind-listener-address-" + serverAlias, bind);

        boolean consumer = fwParameters.getParameterValueAsBooleanWithDefault("server-machine-consumer-mode-" + m_i3fpServer, false);
        serverParameters.setParameter("server-machine-consumer-mode-" + serverAlias, consumer);
        if (consumer)
        {
            // The consume target is copied only in consumer mode and only when the request
            // supplies one.
            String consumeTarget = fwParameters.getParameterValue("server-machine-consume-target-" + m_i3fpServer, false);
            if (consumeTarget != null)
            {
                serverParameters.setParameter("server-machine-consume-target-" + serverAlias, consumeTarget);
            }
        }

        boolean ssl = fwParameters.getParameterValueAsBooleanWithDefault("server-machine-ssl-" + m_i3fpServer, false);
        serverParameters.setParameter("server-machine-ssl-" + serverAlias, ssl);
        int sslPort = fwParameters.getParameterValueAsIntegerWithDefault("server-machine-ssl-port-" + m_i3fpServer, 443);
        serverParameters.setParameter("server-machine-ssl-port-" + serverAlias, sslPort);

        // The new server is registered under the main proxy.
        serverParameters.setParameter("detected-proxy-id", RegisteredProductInfrastructure.TYPE_MAIN.getProxy().getId());
        serverParameters.setParameter("packages-clean", false);
        GuiApiProgressSubComponent subComponent = new GuiApiProgressSubComponent(this, PROGRESS_SERVER, "server process");
        SetupProcess.produceAndRun(serverParameters, subComponent, userId, false);
        // Set only after the setup returned without throwing.
        m_serverInstalled = true;
    }

    /**
     * Allowed: no instances and either no listener or a single infrastructure installation of type
     * BA or FOCAL.
     */
    private void verifyServerOkForFwInstallation(DbServer dbServer) throws PssInternalException
    {
        // error if contains any instance - no point to install fw on server with instance
        if (DbInstances.loadByServer(dbServer, true).size() > 0)
        {
            errorServerNotForFwInstallation();
        }

        // ok if no listener
        if (!RegisteredProductInfrastructure.containsListener(dbServer, false))
        {
            return;
        }

        // if single installation and it is BA or FOCAL for infra product then ok
        DbInstallations dbInstallations = dbServer.getInstallations(true);
        // Two or more installations, or a single one of another product or type, fall through to
        // the error.
        if (dbInstallations.size() == 1)
        {
            DbInstallation installation = dbInstallations.getFirst();

            // ok if BA
            if (installation.getProduct().getProductCode().equals(RegisteredProductInfrastructure.PRODUCT_CODE))
            {
                if (installation.getType().getInstallationCode().equals(RegisteredProductInfrastructure.INSTALLATION_BA))
                {
                    return;
                }

                // ok if FOCAL
                if (installation.getType().getInstallationCode().equals(InstallationCode.FOCAL))
                {
                    return;
                }
            }
        }

        errorServerNotForFwInstallation();
    }

    private void errorServerNotForFwInstallation() throws PssInternalException
    {
        // Always throws, with error number 17525 and the machine name as parameter, so callers
        // never continue past it.
        InfraException e = new InfraException(null, "server not valid");
        e.setErrorNumber(17525);
        e.setParameter("server", m_i3fpServer);
        throw e;
    }

    private void installI3fp(DbServer dbServer) throws Throwable
    {
        // Listener work runs when a server setup was just done or the machine does not identify as
        // i3fp; with m_serverInstalled true the identity check is skipped.
        ListenerIdCheck check = new ListenerIdCheck(m_i3fpServer, m_i3fpPort);

        if (m_serverInstalled || !check.isI3fp())
        {
            // need to install listener
            createCommunicationFirstStart(dbServer);
            // Order matters: first-start marker, removal of the old i3fp.xml, package transfer,
            // then the switch request.
            deleteI3fpXml();
            transferI3fpFiles(dbServer);
            installI3fpSwitch();
        }

        // Always waits for readiness, even when no listener work was needed.
        installI3fpWait();

        updateProgress(this, PROGRESS_I3FP, "i3fp install");
    }

    private void createCommunicationFirstStart(DbServer dbServer) throws PssInternalException
    {
        FilesHandler handler = new FilesHandler(dbServer);
        // Does nothing when the marker file already exists on the server.
        if (handler.fileExists("./products/i3fp/security/etc/first_start_communication"))
        {
            return;
        }

        // Pulls the remote folder locally, creates the marker with timestamp data and pushes the
        // folder back.
        RemoteFolder folder = new RemoteFolder(dbServer, "./products/i3fp/security/etc");
        String localFolder = folder.pull();
        new EnhancedFile(localFolder + "/" + "./products/i3fp/security/etc/first_start_communication").createWithTimestampData();
        folder.pushToServer(dbServer, true);
    }

    private static final String FILE = "infra/listener/etc/i3fp.xml";
    private void deleteI3fpXml() throws PssInternalException
    {
        // Tries an encrypted ping, then an unencrypted one; if neither answers the file is left
        // alone.
        boolean encrypt = true;
        if (!checkPing(encrypt))
        {
            encrypt = false;
            if (!checkPing(encrypt))
            {
                return;
            }
        }

        // An i3fp listener keeps its file.
        ListenerIdCheck check = new ListenerIdCheck(m_i3fpServer, m_i3fpPort);
        if (check.isI3fp())
        {
            return;
        }

        String fileName = FILE;
        FilesHandler handler = new FilesHandler(m_i3fpServer, m_i3fpPort);
        // Install-key mode is used only when just the unencrypted ping answered.
        handler.setInstallKeyMode(!encrypt);
        if (handler.fileExists(fileName))
        {
            handler.deleteFile(fileName);
        }
    }

    private boolean checkPing(boolean encrypt) throws PssInternalException
    {
        CommunicationVerifier verifier = new CommunicationVerifier();
        try
        {
            // Any failure is logged at fine level and reported as false.
            verifier.verifyListener(m_i3fpServer, m_i3fpPort, true, encrypt);
        }
        catch (Exception e)
        {
            MainLogger.getLogger().fine("ping failed with encrypt=" + encrypt, e);
            return false;
        }
        return true;
    }

    private void transferI3fpFiles(DbServer dbServer) throws PssInternalException
    {
        // The FOCAL component's file list for this server is built with a dummy setup process.
        ComponentInstallation i3fp = new ComponentInstallation(RegisteredProductInfrastructure.TYPE_FOCAL, dbServer);
        TransferredFiles files = i3fp.getTransferredFiles(new SetupProcessDummy(null));

        for (TransferredFile file : files.getAll())
        {
            if (file.getFileName().startsWith(I3_PACKAGE_PREFIX))
            {
                file.setExtract(true);
            }
        }

        // Transfers and extracts through the main proxy, weighted by PROGRESS_FILES.
        files.prepareAndTransfer(this, PROGRESS_FILES, FileExtractEventType.INSTALL, RegisteredProductInfrastructure.TYPE_MAIN.getProxy());
    }

    private void installI3fpSwitch() throws PssInternalException
    {
        // The reply is not used and any failure is only logged; installI3fpWait then polls until
        // the listener is ready.
        ClientRequestor requestor = new ClientRequestor("in-switch-to-i3fp", m_i3fpServer, m_i3fpPort);
        ClientData data = new ClientData(new Document(new Element("dummy")));
        try
        {
            data = requestor.sendAndReceive(data);
        }
        catch (Exception e)
        {
            MainLogger.getLogger().fine("ignoring error", e);
        }
    }

    private void installI3fpWait() throws PssInternalException
    {
        // Retries once per second until a probe succeeds or the timeout setting in milliseconds
        // elapses, e.g. 60000 gives about 60 attempts before "i3fp not started" is thrown.
        long start = System.currentTimeMillis();
        long timeout = MainRegistrySettings.getInstance().getSettingLong("i3fp-startup-timeout");
        for (;;)
        {
            try
            {
                installI3fpWaitOnce();
                break;
            }
            catch (Exception e)
            {
                if (System.currentTimeMillis() - start < timeout)
                {
                    MainLogger.getLogger().fine("ignoring error and waiting", e);
                    EnhancedTime.sleep(1000);
                    continue;
                }
                // FW not started
                throw new InfraException(e, "i3fp not started");
            }
        }
    }

    private void installI3fpWaitOnce() throws PssInternalException
    {
        // Sends the readiness probe checked by RequestVerifyMainReady.
        Requestor requestor = new Requestor("in-main-simple-handler", m_i3fpServer, m_i3fpPort);
        requestor.addRequest(RequestVerifyMainReady.REQUEST_TYPE);
        requestor.sendRequests();
    }
}

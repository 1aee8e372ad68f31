/*
 * Installs, updates and uninstalls the server component of a setup process, working on a Server
 * and its ServerParameters, which the constructor resolves and merges with the process parameters.
 * getTimeEstimationInstall checks whether the server is already in the database and whether its
 * listener answers, and sets m_requireInstall and m_requireUpdate. doInstall acts only on those
 * flags, so without that call both stay false and doInstall does nothing. doInstall stores the
 * database record it added or updated in m_addedServer, and rollbackWorker uses it to undo the
 * registration and raise a cleanup action item. doUninstall removes the server entity only when
 * isUninstallRequired allows it.
 */
package com.sydalia.infra.setup.components.installers.server;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.files.core.transferred.TransferredFileSelfExtract;
import com.sydalia.infra.security.core.ServerCryptExtract;
import com.sydalia.infra.security.core.ServerCryptFileEncryption;
import com.sydalia.infra.security.core.ServerSecurity;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.entities.EntityRemoteServer;
import com.sydalia.infra.setup.core.entities.EntityServer;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.server.GetOs;
import com.sydalia.infra.setup.core.server.I3FocalPointFile;
import com.sydalia.infra.setup.core.server.Server;
import com.sydalia.infra.setup.core.server.ServerCheck;
import com.sydalia.infra.setup.core.server.ServerLocator;
import com.sydalia.infra.setup.core.server.ServerParameters;
import com.sydalia.infra.setup.core.server.actions.CheckServerUp;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.infra.transport.ServerConnection;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.ConfigFilesUpdater;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;

import org.jdom.Element;

public class InstallerServer  extends InstallerComponent
{
    /**
     * Registry setting names read through SetupRegistrySettings: the first decides whether the RSA
     * public key is copied to the new server, the second gives the timeout for transferring the ba
     * archive.
     */
    public static final String SETTING_COPY_RSA =                 "copy-rsa-public-key-to-new-ba";
    public static final String SETTING_TRANSFER_BA_TIMEOUT = "transfer-ba-timeout";

    /**
     * Progress weights passed to progressReportCompleted and summed into the install estimate;
     * TIME_UPDATE is 2 + 20 = 22, and doInstall reports it in two parts.
     */
    private static final int TIME_INSTALL = 60;
    private static final int TIME_UPDATE_DB = 2;
    private static final int TIME_UPDATE_CONFIG = 20;
    private static final int TIME_UPDATE = TIME_UPDATE_DB + TIME_UPDATE_CONFIG;

    /**
     * Obtained from m_server.getParameters(), so changes made here, such as port allocation, are
     * visible through m_server as well.
     */
    private ServerParameters m_parameters;
    private Server m_server;
    private boolean m_requireInstall;  // means new installation on server (copy and run jar , etc.)
    private boolean m_requireUpdate;   // means updating of files (listener set up, crypt update, etc.)
    /**
     * Stays null until updateDb has run; rollbackWorker returns at once while it is null, so a
     * failure earlier in doInstall rolls back no database record.
     */
    private DbServer m_addedServer = null;

    /**
     * In uninstall mode the Server is built from a process parameter named
     * "<server>-server-machine-name", set here to the server's own name; in the other modes it is
     * looked up among the process servers by name.
     */
    public  InstallerServer(SetupProcess i_process, ComponentInstallation i_installation) throws PssInternalException
    {
        super(i_process, i_installation);
        String serverName = i_installation.getServer().getName();
        if ( i_process.getMode() instanceof SetupModeUninstall )
        {
            i_process.getParameters().setParameter(serverName + "-server-machine-name", serverName);
            m_server = new Server(i_process, serverName + "-server-machine-name", false);
        }

        else
             m_server = i_process.getServers().getServerByName(serverName, true);

        m_parameters = m_server.getParameters();
        m_parameters.update(getSetupProcess().getParameters(), true);
    }

    @Override
    protected void doEdit() throws PssInternalException
    {
    }

    /**
     * The checks run in a fixed order and the first match decides: the "keep-server" parameter
     * (default false) keeps the server, any product installation keeps it, the "auto-remove-ba"
     * setting removes it, and otherwise only server or framework setup processes remove it.
     * Example: a SetupProcessServer with keep-server unset, no product installation and
     * auto-remove-ba false returns true through isServerRemover.
     */
    public static boolean isUninstallRequired(SetupProcess i_setup, DbServer i_server) throws PssInternalException
    {
        if ( i_setup.getParameters().getParameterValueAsBooleanWithDefault("keep-server", false) )
            return false;

        if ( RegisteredProductInfrastructure.containsProductInstallation(i_server, false) )
            return false;
        
        if ( SetupRegistrySettings.getInstance().getSettingBoolean("auto-remove-ba") )
            return true;

        if ( isServerRemover(i_setup) )
            return true;
        
        return false;
    }

    /**
     * True for instances of SetupProcessServer or SetupProcessFramework, including their
     * subclasses, and false for any other process.
     */
    public static boolean isServerRemover(SetupProcess i_setup) throws PssInternalException
    {
        if ( !(i_setup instanceof SetupProcessServer) && !(i_setup instanceof SetupProcessFramework) )
            return false;

        return true;
    }

    @Override
    protected void doUninstall() throws PssInternalException
    {
        DbServer server = getComponentInstallation().getServer();
        // The record is reloaded so the decision below uses its current stored state.
        server.load();
        if ( !isUninstallRequired(getSetupProcess(), server) )
            return;

        // Asks containsProductInstallation again, this time with true; the result is passed to
        // EntityServer.remove as its first argument.
        boolean realDelete = !RegisteredProductInfrastructure.containsProductInstallation(server, true);
        // A relay server gets a relay-disable request sent through the proxy before the entity is
        // removed.
        if ( server.getRelay() )
            sendUpdateRelayDisableRequest(server);
        
        new EntityServer(server).remove(realDelete, false);
        new ServerInformer(server).syncAndinform("UNINSTALL");
    }

    @Override
    protected InstallerPriority getPriority()
    {
        return InstallerPriority.INSTALL_SERVER;
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException
    {
        return 0;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException
    {
        return 5;
    }

    /**
     * A server already registered with a BA only needs to be up, so it costs 0 and clears both
     * flags. Otherwise the update phase is always needed (22), the port is allocated, and the
     * listener check adds the install cost. Example: a new server whose listener does not answer
     * gives 22 + 60 = 82, and one whose listener already answers gives 22.
     */
    @Override
    protected int getTimeEstimationInstall() throws PssInternalException
    {
        int rc;
        if ( foundInDbWithBa() )
        {
            verifyExistingServerUp();
            rc = 0;
            m_requireUpdate = false;
            m_requireInstall = false;
        }
        else
        {
            rc = 0;
            m_requireUpdate = true;
            rc += TIME_UPDATE;

            // allocates the port
            m_parameters.getPort(true);

            rc += getTimeEstimationInstallReal();
        }

        return rc;
    }

    /**
     * The code treats a null result from checkPing as a listener that answers: no install is
     * needed, and only the listener is verified. Any other result means an install, so the port
     * must be free, the install parameters must exist, and TIME_INSTALL is added.
     */
    private int getTimeEstimationInstallReal() throws PssInternalException
    {
        int rc = 0;
        ServerCheck check = new ServerCheck(m_parameters.getFullName(), m_parameters.getPort(true));
        if ( check.checkPing() == null )
        {
            m_requireInstall = false;
            check.verifyListenerFree();
        }
        else
        {
            m_requireInstall = true;
            check.verifyPortFree();
            rc += TIME_INSTALL;
            m_parameters.verifyExistForInstall();
        }

        return rc;
    }

    /**
     * The lookup uses getPort(false), so it does not allocate a port, and the server counts as
     * found when the locator returns a record.
     */
    private boolean foundInDbWithBa() throws PssInternalException
    {
        ServerLocator locator = new ServerLocator(m_parameters.getName(), m_parameters.getFullName(), m_parameters.getPort(false), true, true, true, false, getSetupProcess().getProxy());
        DbServer server = locator.locate();
        if ( server != null )
            return true;

            return false;
    }

    /**
     * Runs only for servers already found in the database, through CheckServerUp on the process
     * proxy.
     */
    private void verifyExistingServerUp() throws PssInternalException
    {
        CheckServerUp checker = new CheckServerUp(getSetupProcess(), getSetupProcess().getProxy(), m_parameters.getName());
        checker.invoke();
    }

    @Override
    protected void doInstall() throws PssInternalException
    {
        if ( m_requireInstall )
        {
            installListener();
            getSetupProcess().progressReportCompleted(TIME_INSTALL, "listener installation");
        }

        // The update steps run in this order: configuration first, then the database record, then
        // the inform call.
        if ( m_requireUpdate )
        {
            // Marks the listener as running before updateEncryptionCommunication, because
            // isUpdateCryptRequired reads isListenerRunning to decide.
            if ( m_parameters.getWindowsAutomatic() )
                m_server.setListenerRunning(true);
            updateEncryptionCommunication();
            updateI3fpFile();
            updateEncryptionPasswords();
            getSetupProcess().progressReportCompleted(TIME_UPDATE_CONFIG, "listener update");
            // m_addedServer is set only here, after all configuration updates succeed, so rollback
            // applies only to a record this run wrote.
            m_addedServer = updateDb();
            ServerInformer informer = new ServerInformer(m_server.getDbServer());
            informer.syncAndinform("INSTALL");
            getSetupProcess().progressReportCompleted(TIME_UPDATE_DB, "server add");
        }
    }

    /**
     * Fills the record with facts read from the live listener: CommunicationVerifier supplies the
     * installation folder, and GetOs, invoked before fillDbServer, supplies the operating system
     * details.
     */
    private void updateCachedDbServer(DbServer i_dbServer) throws PssInternalException
    {
        CommunicationVerifier verifier = new CommunicationVerifier();
        verifier.verifyListener(m_parameters.getFullName(), m_parameters.getPort(true), true, false);
        i_dbServer.setInstallationFolder(verifier.getFolder());

        GetOs getOs = new GetOs(m_parameters.getFullName(), m_parameters.getPort(true));
        getOs.invoke();
        getOs.fillDbServer(i_dbServer);
    }

    /**
     * Starts from the process's cached record for this server, fills it from the listener, and
     * sets its proxy and monitoring flag. It then looks for a stored record with the same proxy
     * and name. If there is none, the cached record is added; otherwise its properties are copied
     * onto the stored one, which is updated. The record actually persisted is returned, so
     * rollback works on the stored row.
     */
    private DbServer updateDb() throws PssInternalException
    {
        DbServer dbServer = getSetupProcess().getServers().getServerByName(m_parameters.getName(), true).getDbServer();
        updateCachedDbServer(dbServer);
        dbServer.setProxy(getSetupProcess().getProxy());
        dbServer.setMonitored(true);

        DbServer existing = DbServer.loadByProxyAndName(getSetupProcess().getProxy(), m_parameters.getName(), true, false);
        if ( existing == null )
        {
            SetupLogger.trace("adding server " + m_parameters.getName());
            dbServer.add();
            return dbServer;
        }
        else
        {
            existing.copyProperties(dbServer);
            SetupLogger.trace("updating server " + m_parameters.getName());
            existing.update();
            return existing;
        }
    }

    /**
     * Copies the setup file and archive to the server and runs the archive, then waits in install
     * mode until the listener at the server's full name and port has started.
     */
    private void installListener() throws PssInternalException
    {
        SetupFile setupFile = new SetupFile(m_parameters);
        copyAndExtractInstallationFiles(setupFile);

        ListenerStartupWait wait = new ListenerStartupWait(m_parameters.getFullName(), m_parameters.getPort(true), true, getSetupProcess().getGuiApi(), false);
        wait.setInstall(true);
        wait.waitForStartup();
    }

    /**
     * The connection is freed in finally on success and on failure. Any exception is wrapped in an
     * InfraException. Error number 11326 and its server and internal-message parameters are
     * applied only when the wrapped exception had no error number yet.
     */
    private void copyAndExtractInstallationFiles(SetupFile i_setupFile) throws PssInternalException
    {
        UiMessage message = new UiMessage(17685);
        message.setParameter("server", m_server.getName());
        GuiApiProgress.updateProgressMessage(getSetupProcess().getGuiApi(), message);
        
        ServerConnection connection = m_server.getServerConnection();
        try
        {
            copyAndExtractInstallationFiles(i_setupFile, connection);
        }
        catch (Exception e)
        {
            InfraException exception = new InfraException(e, "automatic install failed");
            if ( exception.setErrorNumberIfNotSet(11326) )
            {
                exception.setParameter("server", m_server.getName());
                exception.setParameter("internal", e.getMessage());
            }
            throw exception;
        }
        finally
        {
            connection.free();
        }
    }

    /**
     * Remote steps in order: create the installation folder, send setup.xml, send the ba archive,
     * run it from that folder, optionally add the RSA public key, and delete the archive.
     */
    private void copyAndExtractInstallationFiles(SetupFile i_setupFile, ServerConnection i_connection) throws PssInternalException
    {
        String folder = m_parameters.getInstallationFolder(true);

        UiMessage message = new UiMessage(17686);
        message.setParameter("server", m_server.getName());
        message.setParameter("folder", folder);
        GuiApiProgress.updateProgressMessage(getSetupProcess().getGuiApi(), message);
        i_connection.runCommandNoOutput("mkdir -p " + folder);

        message = new UiMessage(17687);
        message.setParameter("server", m_server.getName());
        GuiApiProgress.updateProgressMessage(getSetupProcess().getGuiApi(), message);
        // creating setup.xml file under temp folder
        new File("./products/i3fp/tmp/" + m_server.getName()).mkdirs();
        String filename = "./products/i3fp/tmp/" + m_server.getName() + "/" + "setup.xml";
        new EnhancedFile(filename).createWithData(i_setupFile.getContent());
        i_connection.transferFile(filename, folder);

        DbServer dbServer = getSetupProcess().getServers().getServerByName(m_parameters.getName(), true).getDbServer();
        TransferredFile transferredBa = new TransferredFileSelfExtract(dbServer, RegisteredProductInfrastructure.PRODUCT_CODE, "ba");
        // Extraction is turned off here; the archive is unpacked on the server by running it
        // below.
        transferredBa.setExtract(false);
        TransferredFiles fixedFiles = new TransferredFiles();
        fixedFiles.addFile(transferredBa);
        // prepareAndTransfer makes the archive available, and DistributionSource then returns its
        // local copy for this proxy, which is pushed over the open connection with the registry
        // timeout.
        fixedFiles.prepareAndTransfer(getSetupProcess(), 0, null);
        File fileInDist = DistributionSource.getInstance().getFile(getSetupProcess().getProxy(), transferredBa.getFileName(), null, true);
        i_connection.transferFile(fileInDist.getAbsolutePath(), folder, SetupRegistrySettings.getInstance().getSettingLong(InstallerServer.SETTING_TRANSFER_BA_TIMEOUT));
        
        message = new UiMessage(17688);
        message.setParameter("server", m_server.getName());
        GuiApiProgress.updateProgressMessage(getSetupProcess().getGuiApi(), message);

        i_connection.runCommandNoOutput("cd " + folder);
        // The archive is started by relative path, so it relies on the preceding cd having left
        // the connection in the installation folder.
        i_connection.runCommand("./" + transferredBa.getFileName(), SetupRegistrySettings.getInstance().getSettingLong("listener-run-command-timeout"));

        if ( SetupRegistrySettings.getInstance().getSettingBoolean(InstallerServer.SETTING_COPY_RSA) )
            i_connection.transferFile("infra/rsa/public_key.rsa", folder + "/infra/rsa");

        // The archive is deleted once it has run, so only its extracted contents stay in the
        // folder.
        i_connection.runCommand("rm -f ./" + transferredBa.getFileName());
    }

    /**
     * Updates the I3FocalPoint configuration on the server. When the written file ended up using
     * an IP address, an action item asks the user to change it to the host name.
     */
    private void updateI3fpFile() throws PssInternalException
    {
        SetupLogger.getLogger().fine("updating i3fp configuration file");
        I3FocalPointFile i3fpFile = new I3FocalPointFile(m_parameters, getSetupProcess().getProxy());
        i3fpFile.updateFileOnServer();
        if ( i3fpFile.getIpUsed() )
            addIpActionItems(i3fpFile.getI3fpHost(), i3fpFile.getI3fpIp());
    }

    private void addIpActionItems(String i_i3fpHost, String i_i3fpIp) throws PssInternalException
    {
        UiMessage message = new UiMessage(17739, "Change IP to Host name");
        message.setParameter("name", m_parameters.getName());
        message.setParameter("focal-name", i_i3fpHost);
        message.setParameter("focal-ip", i_i3fpIp);
        ActionItem item = new ActionItem(getComponentInstallation(), getSetupProcess(), message);
        getSetupProcess().getActionItems().add(item);
    }

    /**
     * When a crypt update is needed, a remote crypt update first writes crypt parameters into the
     * server's setup file. The crypt is then extracted with the install user and, only for secured
     * protocols, the decrypted install password; otherwise the password is an empty string.
     * Finally the listener cache is refreshed.
     */
    private void updateEncryptionCommunication() throws PssInternalException
    {
        if ( !isUpdateCryptRequired() )
            return;

        if ( m_parameters.getRemoteCryptUpdate() )
        {
            Element cryptInSetup = new ServerCryptFileEncryption(m_parameters.getName(), null).produceCryptParametersToSetupFile();
            ServerSecurity serverSecurity = new ServerSecurity(m_server.getDbServer().getId(), m_parameters.getName(), m_parameters.getFullName(), m_parameters.getPort(true), true);
            serverSecurity.updateServerSetupFile(cryptInSetup, true);
        }
        ServerCryptExtract extracter = new ServerCryptExtract(m_server.getDbServer().getId(), m_parameters.getName(), m_parameters.getFullName(), m_parameters.getPort(true), true);
        String clearPassword = "";
        if ( m_parameters.getSecuredProtocols() )
        {
            I3Encrypt encryptor = new I3Encrypt();
            clearPassword = encryptor.decrypt(m_parameters.getInstallEncryptedPassword());
        }
        extracter.extricateCryptFromSetup(m_parameters.getInstallUser(), clearPassword, m_parameters.getInstallationFolder(true), m_parameters.getSecuredProtocols(), m_parameters.getFlavor(true) );
        CacheUpdate.updateListener(m_parameters.getFullName(), m_parameters.getPort(true), null, false, false);
    }

    /**
     * Decision order: a running listener whose crypt is not XOR needs no update; a set security
     * password needs none; Unix needs one when the listener is not running, and Windows when it
     * is. Example: a Windows automatic install, marked running in doInstall, with XOR crypt and no
     * security password returns true. isCryptXor contacts the server only when the listener is
     * running, because of the short-circuit.
     */
    private boolean isUpdateCryptRequired() throws PssInternalException
    {
        if ( m_server.isListenerRunning() && !isCryptXor() )
            return false;
            
        if ( m_parameters.getSecurityPassword() != null )
            return false;

        OsFlavor flavor = m_parameters.getFlavor(true);

        if ( FactoryOsFlavor.UNIX.equals(flavor) && !m_server.isListenerRunning() )
            return true;

        if ( FactoryOsFlavor.WINDOWS.equals(flavor) && m_server.isListenerRunning() )
            return true;

        return false;
    }

    private boolean isCryptXor() throws PssInternalException
    {
        String serverFullName = m_parameters.getFullName();
        int serverPort = m_parameters.getPort(true);
        ServerCheck check = new ServerCheck(serverFullName, serverPort);
        return check.isCryptXor();
    }

    /**
     * Pushes the local ./infra/passwords configuration to the server's listener under the
     * "passwords" name.
     */
    private void updateEncryptionPasswords() throws PssInternalException
    {
        ConfigFilesUpdater updater = new ConfigFilesUpdater("./infra/passwords");
        updater.setTarget(m_parameters.getFullName(), m_parameters.getPort(true));
        updater.handleServer("passwords");
    }

    /**
     * Runs only when doInstall registered a server, and leaves it alone while any product
     * installation or a focal point is still on it. Otherwise it deletes every installation record
     * of the server, updates the record, and leaves an action item so the user can remove files
     * from the installation folder.
     */
    @Override
    protected void rollbackWorker() throws PssInternalException
    {
        if ( m_addedServer == null )
            return;

        if ( RegisteredProductInfrastructure.containsProductInstallation(m_addedServer, true) )
            return;

        if ( RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(m_addedServer, false) )
            return;
        
        // The action item is attached to the server's BA installation, or to the main installation
        // when the server has none.
        DbInstallation dbInstallation = DbInstallation.loadByServerAndComponentInstallationType(m_addedServer, RegisteredProductInfrastructure.TYPE_BA, true, false);
        if ( dbInstallation == null )
            dbInstallation = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation();
        for ( DbInstallation dbInst : m_addedServer.getInstallations(true) )
            dbInst.delete();
        // Folder and flavor are read before the record is passed to updateDbServer and updated,
        // and feed the action item text.
        String folder = m_addedServer.getInstallationFolder();
        OsFlavor flavor = m_addedServer.getOsFlavor();

        EntityRemoteServer.updateDbServer(m_addedServer);
        m_addedServer.update();

        SetupLogger.trace("server " + m_addedServer.getName() + " rolledback");

        UiMessage message;
        // Windows servers get the Windows leftover message, and every other flavor gets the Unix
        // one.
        if ( flavor instanceof OsFlavorWindows )
            message = new UiMessage(InstallerServerActionItems.REMOVE_SERVER_LEFTOVERS_WIN, "remove server leftovers");
        else
            message = new UiMessage(InstallerServerActionItems.REMOVE_SERVER_LEFTOVERS_UNIX, "remove server leftovers");
        message.setParameter("server", m_addedServer.getName());
        message.setParameter("folder", folder);
        ActionItem actionItem = new ActionItem(dbInstallation, null, ActionItemOrigin.UNINSTALL, null, message, null);
        actionItem.add();
        // Resets the process's server cache so later lookups reload the server from the database.
        getSetupProcess().getServers().reset();
    }

    /**
     * Sends one "i3fp-relay-disable" request, whose body carries the server id, to the process
     * proxy's path, with its timeout taken from the "convert-listener-request-timeout" setting.
     */
    private void sendUpdateRelayDisableRequest(DbServer i_server) throws PssInternalException
    {
        Element body = new Element("dummy");
        body.addContent(new Element("server-id").setText(Integer.toString(i_server.getId())));

        Requestor requestor = new Requestor("in-setup-simple", "/proxy/" + getSetupProcess().getProxy().getId());
        requestor.addRequest("i3fp-relay-disable", body);
        requestor.setTimeout(SetupRegistrySettings.getInstance().getSettingInt("convert-listener-request-timeout"));
        requestor.sendRequests();
    }
}

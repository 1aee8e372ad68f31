/*
 * Gives update scripts one API bound to a single update and a single current server. Most public
 * methods first call logStatus, then resolve codes and names into DbServer, DbInstallation or
 * DbInstance records within the current server's proxy, and delegate to the file, agent, query,
 * registry or script helpers. Package extraction stages the package on the main server, can back
 * it up, transfers it, and records the result per server in m_extractedFiles, which the rollback
 * methods later walk. Action items and free-text log lines build up in m_items and m_logMessages
 * for the caller to read after the scripts finish. Schema updates keep versioned copies of the
 * DDML folder on the pw focal server and record, in the registry, which copy each schema or
 * instance was last upgraded to.
 */
package com.sydalia.infra.update.core.api;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.db2.setup.components.installers.InstallerDb2Collector;
import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.sentry.SentryIndications;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbActionItem;
import com.sydalia.infra.db.DbActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.actions.ExtractOnServer;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.renamemove.core.files.RemoteFolder;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.installers.server.ListenerStartupWait;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.update.UpdateConsts;
import com.sydalia.infra.update.UpdateLogger;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.install.UpdatesApplyParameters;
import com.sydalia.infra.update.core.load.UpdateLoader;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.installers.InstallerOracleCollector;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.pw.setup.components.utils.SchemaInstallScript;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.os.OsProcessesByAd;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.resource.ResourceStream;
import com.sydalia.shared.util.streams.resource.ScriptInputStreamFilter;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.sync.core.SyncFilesHandler;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.update.InterfaceUpdateInstance;
import com.sydalia.shared.util.update.InterfaceUpdateServer;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.shared.util.zip.EnhancedZipFile;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * One instance serves one update on one server. Its lists of action items, extracted files and log
 * messages only grow over its lifetime and are never cleared here.
 */
public class UpdateClassUtilities implements InterfaceUpdateClassUtilities
{
  /**
   * Suffixes for the first-time base copies of the DDML folder, made by
   * createBaseFoldersForAllTypes. The OR and UD names also serve as the starting "old version" for
   * Oracle and DB2 instances that have no registry entry yet.
   */
  public static final String DDMLS_BASE_FOLDER_PW = "BASE_PW";
  private static final String DDMLS_BASE_FOLDER_OR = "BASE_OR";
  private static final String DDMLS_BASE_FOLDER_UD = "BASE_UD";
  /**
   * Marker file written into a DDML copy folder only after the copy has been pushed. When it is
   * present, ddmlsCopyFolderIfRequired skips that copy unless told to always recreate it.
   */
  public static final String DDMLS_COPIED_INDICATION = "copy_complete.ind";

  /**
   * Registry directory mapping each schema key to the DDML copy folder it was last upgraded to.
   * The key is child PW for the pw schema and the translated instance id for DB2 or Oracle
   * instances.
   */
  public static final String REGISTRY_PATH_DDMLS = "/registry/products/infrastructure/update/ddmls/";

  public static final String PW_DDML_CHILD = "PW";

  /**
   * Joins the update id and the schema code into a copy-folder name; for update id U and schema S
   * the result is "U_schema_S".
   */
  public static final String SCHEMA_INFIX = "_schema_";

  private Update m_update;
  private DbServer m_server;
  /**
   * Action items queued by the actionItemCreate methods and by script runs; the caller reads them
   * back through getActionItems.
   */
  private ActionItems m_items = new ActionItems();
  /**
   * Extracted files per target server, added after each successful transfer and walked by
   * packagesRollback, packagesRollbackRemove and getAddtionalForLog. Hashtable iteration order is
   * unspecified, so servers are processed in no fixed order.
   */
  private Hashtable<DbServer, ExtractedFiles> m_extractedFiles = new Hashtable<DbServer, ExtractedFiles>();
  /**
   * Timestamped lines appended by logMessage, including the process lists written before any kill,
   * and returned by getAddtionalForLog.
   */
  private StringBuilder m_logMessages = new StringBuilder();
  private UpdatesApplyParameters m_parameters;
  private Logger m_log;

  /**
   * Serves as the GuiApi for transfers, scripts, agent control and progress messages, so they all
   * report through one wrapper built from the parameters and the server.
   */
  private GuiApiWrapper m_guiApiWrapper;

  /**
   * The logger name is taken from the update's string form, so each update gets its own logger.
   * The closing logStatus records the creating call, which appears as "<init>" when that call is
   * the constructor itself.
   */
  public UpdateClassUtilities(UpdatesApplyParameters a_parameters, Update a_update, DbServer a_server)
      throws PssInternalException
  {
    m_parameters = a_parameters;
    m_server = a_server;
    m_update = a_update;

    m_log = LogService.loadLogger("com.sydalia.infra.update." + m_update, null, "IN", "FP", null, null, false, null);

    m_guiApiWrapper = new GuiApiWrapper(m_parameters, m_server);
    logStatus();
  }

  /**
   * Runs at the top of most public methods. When FINE is enabled it creates an exception only to
   * capture the call stack and logs the calling API method's name together with that stack. When
   * FINE is off it returns at once and costs nothing further.
   */
  private void logStatus() throws PssInternalException
  {
    if (!m_log.isLoggerLevelEnabled(Level.FINE))
    {
      return;
    }

    InfraException e = new InfraException(null, "exception for call stack");
    String message = getMessage(e);
    m_log.fine(message, e);
  }

  /**
   * Extracts the API method that called logStatus from the stack text. The first frame of this
   * class is logStatus itself and the second is its caller, so the name runs from the end of the
   * second prefix up to "(". For example, "...UpdateClassUtilities.logStatus(...) ...
   * UpdateClassUtilities.updateCache(...)" gives "updateCache". The markers unknown1 to unknown3
   * tell which search step failed.
   */
  private String getMessage(PssInternalException a_e) throws PssInternalException
  {
    String message = a_e.getMessageStackTrace();

    String prefix = "at com.sydalia.infra.update.core.api.UpdateClassUtilities.";
    int method1 = message.indexOf(prefix);

    if (method1 == -1)
    {
      return "unknown1";
    }

    int method2 = message.indexOf(prefix, method1 + 1);
    if (method2 == -1)
    {
      return "unknown2";
    }

    int startPosition = method2 + prefix.length();
    int endPosition = message.indexOf("(", startPosition);
    if (endPosition == -1)
    {
      return "unknown3";
    }

    message = message.substring(startPosition, endPosition);
    return message;
  }

  public UpdatesApplyParameters getParameters()
  {
    return m_parameters;
  }

  @Override
  public void updateCache() throws PssInternalException
  {
    logStatus();
    CacheUpdate.updateMainStandard();
  }

  /**
   * These overloads default the event type to UPDATE and allow processes to be killed when a file
   * is locked, then extract onto the current server.
   */
  @Override
  public void packageExtractOnCurrentServer(String a_packageName, boolean a_getPackageFromCd)
      throws PssInternalException
  {
    packageExtractOnCurrentServer(a_packageName, a_getPackageFromCd, FileExtractEventType.UPDATE);
  }

  @Override
  public void packageExtractOnCurrentServer(String a_packageName, boolean a_getPackageFromCd,
      FileExtractEventType a_eventType) throws PssInternalException
  {
    packageExtractOnCurrentServer(a_packageName, a_getPackageFromCd, a_eventType, true);
  }

  @Override
  public void packageExtractOnCurrentServer(String a_packageName, boolean a_getPackageFromCd,
      FileExtractEventType a_eventType, boolean a_killUponLocked) throws PssInternalException
  {
    logStatus();
    packageExtractOnServer(m_server, a_packageName, a_getPackageFromCd, a_eventType, a_killUponLocked);
  }

  @Override
  public void fileDeleteOnCurrentServer(String a_filePath) throws PssInternalException
  {
    logStatus();

    FilesHandler files = new FilesHandler(m_server);
    a_filePath = replaceSlashToUnix(a_filePath);
    files.deleteFile(a_filePath);
  }

  @Override
  public void folderDeleteOnCurrentServer(String a_folderPath) throws PssInternalException
  {
    logStatus();

    FilesHandler files = new FilesHandler(m_server);
    a_folderPath = replaceSlashToUnix(a_folderPath);
    files.deleteFileRecursive(a_folderPath);
  }

  @Override
  public void folderDeleteOnCurrentServerIfExists(String a_folderPath) throws PssInternalException
  {
    logStatus();

    FilesHandler files = new FilesHandler(m_server);
    a_folderPath = replaceSlashToUnix(a_folderPath);
    if (files.fileExists(a_folderPath))
    {
      files.deleteFileRecursive(a_folderPath);
    }
  }

  @Override
  public void folderCreateOnCurrentServer(String a_filePath) throws PssInternalException
  {
    logStatus();

    FilesHandler files = new FilesHandler(m_server);
    a_filePath = replaceSlashToUnix(a_filePath);
    files.createDirectory(a_filePath);
  }

  @Override
  public void fileDeleteOnCurrentServerIfExists(String a_filePath) throws PssInternalException
  {
    logStatus();

    FilesHandler files = new FilesHandler(m_server);
    a_filePath = replaceSlashToUnix(a_filePath);
    if (files.fileExists(a_filePath))
    {
      files.deleteFile(a_filePath);
    }
  }

  @Override
  public void packageExtractOnServer(String a_serverName, String a_packageName, boolean a_getPackageFromCd)
      throws PssInternalException
  {
    packageExtractOnServer(a_serverName, a_packageName, a_getPackageFromCd, FileExtractEventType.UPDATE);
  }

  @Override
  public void packageExtractOnServer(String a_serverName, String a_packageName, boolean a_getPackageFromCd,
      FileExtractEventType a_eventType) throws PssInternalException
  {
    packageExtractOnServer(a_serverName, a_packageName, a_getPackageFromCd, a_eventType, true);
  }

  /**
   * The target server is looked up by name inside the current server's proxy and must exist. The
   * extraction then follows the same path as the current-server variants.
   */
  @Override
  public void packageExtractOnServer(String a_serverName, String a_packageName, boolean a_getPackageFromCd,
      FileExtractEventType a_eventType, boolean a_killUponLocked) throws PssInternalException
  {
    logStatus();
    DbServer dbServer = DbServer.loadByProxyAndName(m_server.getProxy(), a_serverName, false, true);
    packageExtractOnServer(dbServer, a_packageName, a_getPackageFromCd, a_eventType, a_killUponLocked);
  }

  /**
   * Takes the rollback flag from the update's manifest, so extracted files are recorded for
   * rollback only when the manifest supports it.
   */
  private void packageExtractOnServer(DbServer a_dbServer, String a_packageName, boolean a_getPackageFromCd,
      FileExtractEventType a_eventType, boolean a_killUponLocked) throws PssInternalException
  {
    packageExtractOnServer(a_dbServer, a_packageName, a_getPackageFromCd, m_update.getManifest().isRollbackSupport(),
        a_eventType, a_killUponLocked);
  }

  /**
   * The first attempt hides locked-file errors from the GUI. If it fails with a locked-file error
   * and killing is allowed, the locking installation processes are killed and one retry runs with
   * those errors shown. A failure on the retry, or any other error, reaches the caller unchanged.
   */
  private void packageExtractOnServer(DbServer a_dbServer, String a_packageName, boolean a_getPackageFromCd,
      boolean a_rollbackSupport, FileExtractEventType a_eventType, boolean a_killUponLocked)
      throws PssInternalException
  {
    try
    {
      packageExtractOnServerWorker(a_dbServer, a_packageName, a_getPackageFromCd, false, a_rollbackSupport, a_eventType);
    }
    catch (PssInternalException e)
    {
      if (!a_killUponLocked || !ExtractOnServer.isLockedError(e))
      {
        throw e;
      }

      killProcesses(a_dbServer, a_packageName);

      packageExtractOnServerWorker(a_dbServer, a_packageName, a_getPackageFromCd, true, a_rollbackSupport, a_eventType);
    }
  }

  /**
   * Probes the server's processes and snapshots the full list as text before filtering it down to
   * installation processes that are not infrastructure. Both lists are written to the update log
   * before the kill, so the log shows what was stopped and what was running.
   */
  private void killProcesses(DbServer a_dbServer, String a_packageName) throws PssInternalException
  {
    OsProcessesByAd processes = new OsProcessesByAd(a_dbServer, "ad-i3-processes-probe");
    String allProcesses = processes.toString();
    processes.retainOnlyI3InstallationProcesses();
    processes.retainOnlyNonInfra();

    logMessage("killing processes due to locked file on package " + a_packageName + " on server " +
        a_dbServer.getName() + "\nKilling processes:\n" + processes + "\nAll Processes:\n" + allProcesses);
    processes.kill();
  }

  /**
   * Because a retry calls this again, the staging copy and the backup are also repeated on a
   * retry. The backup depends on the manifest's rollback flag. a_rollbackSupport only decides
   * whether the extracted file is recorded, which lets the DDML path extract with a backup but
   * without recording.
   */
  private void packageExtractOnServerWorker(DbServer a_dbServer, String a_packageName,
      boolean a_getPackageFromCd, boolean a_showLockedErrorsInGui, boolean a_rollbackSupport,
      FileExtractEventType a_eventType) throws PssInternalException
  {
    // A trimmed name is used for both staging and extraction, so stray spaces in script arguments
    // do not cause a lookup miss.
    a_packageName = a_packageName.trim();
    packageCopyToStaging(a_packageName, a_getPackageFromCd);

    if (m_update.getManifest().isRollbackSupport())
    {
      packageCreateBackup(a_dbServer, a_packageName, a_getPackageFromCd, a_eventType);
    }

    TransferredFile file = new TransferredFile(a_dbServer, null, a_packageName);

    TransferredFiles files = new TransferredFiles();
    files.addFile(file);
    files.setShowLockedErrorsInGui(a_showLockedErrorsInGui);
    // Existing files on the target are overwritten. Errors are not handled by the transfer, so
    // they reach the catch in packageExtractOnServer, which looks for a locked-file failure.
    files.setOverrideTarget(true);
    files.setHandleErrors(false);
    files.prepareAndTransfer(m_guiApiWrapper, 0, a_eventType, m_server.getProxy());
    // Recorded only after the transfer returns, so a failed extraction leaves no rollback entry
    // for that attempt.
    saveExtractedFiles(a_dbServer, file, a_rollbackSupport);
    CacheUpdate.updateMainStandard();
  }

  /**
   * Creates the per-server list the first time a server is seen, then adds the file together with
   * its rollback flag.
   */
  private void saveExtractedFiles(DbServer a_dbServer, TransferredFile a_file, boolean a_rollbackSupport)
      throws PssInternalException
  {
    ExtractedFiles serverFiles = m_extractedFiles.get(a_dbServer);
    if (serverFiles == null)
    {
      serverFiles = new ExtractedFiles();
      m_extractedFiles.put(a_dbServer, serverFiles);
    }

    serverFiles.add(a_file, a_rollbackSupport);
  }

  /**
   * Packages taken from the CD are looked up without an update id, and update packages with this
   * update's id. The files that the main package and each of its partial staging pieces would
   * overwrite on the target are backed up before extraction.
   */
  private void packageCreateBackup(DbServer a_dbServer, String a_packageName,
      boolean a_getPackageFromCd, FileExtractEventType a_eventType) throws PssInternalException
  {
    UpdateId updateId;
    if (a_getPackageFromCd)
    {
      updateId = null;
    }
    else
    {
      updateId = m_update.getId();
    }

    DistributionSource distributionSource = DistributionSource.getInstance();
    File file = distributionSource.getFile(m_server.getProxy(), a_packageName, updateId, true);

    FilesHandler files = new FilesHandler(a_dbServer);
    files.backupFilesBeforeExtract(file.getPath(), a_eventType);

    for (File partial : distributionSource.getPartialStaging(m_server.getProxy(), file.getName()))
    {
      files.backupFilesBeforeExtract(partial.getPath(), a_eventType);
    }
  }

  /**
   * Copies the package to the main infrastructure server. Unlike extraction, a locked-file failure
   * always leads to one kill-and-retry on that main server, with no flag to turn it off.
   */
  @Override
  public void packageCopyToStaging(String a_packageName, boolean a_getPackageFromCd) throws PssInternalException
  {
    logStatus();
    try
    {
      packageCopyToStagingWorker(a_packageName, a_getPackageFromCd);
    }
    catch (PssInternalException e)
    {
      if (!ExtractOnServer.isLockedError(e))
      {
        throw e;
      }

      DbServer main = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
      killProcesses(main, a_packageName);

      packageCopyToStagingWorker(a_packageName, a_getPackageFromCd);
    }
  }

  /**
   * The file is copied but not extracted, using the CD path and CD version from the apply
   * parameters when a_getPackageFromCd is set. The update is then registered with the distribution
   * source for this proxy.
   */
  private void packageCopyToStagingWorker(String a_packageName, boolean a_getPackageFromCd)
      throws PssInternalException
  {
    TransferredFile file = new TransferredFile(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer(),
        null, a_packageName);
    file.setUpdateId(m_update.getId());
    file.setGetFromCdInsteadOfUpdate(a_getPackageFromCd);
    file.setExtract(false);
    file.setCdVersion(m_parameters.getCdVersion());

    TransferredFiles files = new TransferredFiles();
    files.addFile(file);
    files.setHandleErrors(false);
    files.prepareAndTransfer(m_guiApiWrapper, 0, FileExtractEventType.UPDATE, m_parameters.getCdPath(),
        null, m_server.getProxy());

    DistributionSource.getInstance().addUpdate(m_server.getProxy(), m_update.getId());
  }

  /**
   * Marks the package as deleted in the distribution source for this proxy and update, rather than
   * removing files through FilesHandler.
   */
  @Override
  public void packageDeleteStaging(String a_packageName) throws PssInternalException
  {
    logStatus();
    DistributionSource.getInstance().markPackageDeleted(m_server.getProxy().getId(), m_update.getId(),
        a_packageName, true);
  }

  /**
   * Rolls back the extracted files recorded on each server. Only extractions done through this
   * instance are covered.
   */
  @Override
  public void packagesRollback() throws PssInternalException
  {
    logStatus();

    for (DbServer dbServer : m_extractedFiles.keySet())
    {
      ExtractedFiles extractedFiles = m_extractedFiles.get(dbServer);
      extractedFiles.rollback(dbServer);
    }
  }

  /**
   * Skips logStatus and does nothing unless the manifest supports rollback. In that case it
   * discards the rollback data recorded for every server.
   */
  public void packagesRollbackRemoveIfRequired() throws PssInternalException
  {
    if (m_update.getManifest().isRollbackSupport())
    {
      packagesRollbackRemove();
    }
  }

  @Override
  public void packagesRollbackRemove() throws PssInternalException
  {
    logStatus();

    for (DbServer dbServer : m_extractedFiles.keySet())
    {
      ExtractedFiles extractedFiles = m_extractedFiles.get(dbServer);
      extractedFiles.packagesRollbackRemove(dbServer);
    }
  }

  @Override
  public String getUpdateId() throws PssInternalException
  {
    logStatus();
    return m_update.getId().toString();
  }

  /**
   * The installation must exist on the named server, which is looked up within the current proxy.
   * The item is only queued in m_items, not stored here.
   */
  @Override
  public void actionItemCreateForOtherServer(String a_serverName,
      String a_productCode, String a_installationCode, UiMessage a_resource)
      throws PssInternalException
  {
    logStatus();
    DbServer dbServer = DbServer.loadByProxyAndName(m_server.getProxy(), a_serverName, false, true);
    DbInstallation dbInstallation = getDbInstallation(dbServer, a_productCode, a_installationCode, true);
    actionItemCreateForCurrentServer(dbInstallation, null, a_resource);
  }

  @Override
  public void actionItemCreateForOtherServerPerInstance(String a_serverName,
      String a_productCode, String a_installationCode, String a_technologyCode, String a_instanceServerName, String a_instanceName,
      UiMessage a_resource) throws PssInternalException
  {
    logStatus();
    DbServer dbServer = DbServer.loadByProxyAndName(m_server.getProxy(), a_serverName, false, true);
    DbInstallation dbInstallation = getDbInstallation(dbServer, a_productCode, a_installationCode, true);
    DbInstance dbInstance = getDbInstance(a_technologyCode, a_instanceServerName, a_instanceName);
    actionItemCreateForCurrentServer(dbInstallation, dbInstance, a_resource);
  }

  @Override
  public void actionItemCreateForCurrentServer(String a_productCode,
      String a_installationCode, UiMessage a_resource) throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    actionItemCreateForCurrentServer(dbInstallation, null, a_resource);
  }

  @Override
  public void actionItemCreateForCurrentServerPerInstance(String a_productCode,
      String a_installationCode, String a_technologyCode, String a_instanceServerName, String a_instanceName,
      UiMessage a_resource) throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    DbInstance dbInstance = getDbInstance(a_technologyCode, a_instanceServerName, a_instanceName);
    actionItemCreateForCurrentServer(dbInstallation, dbInstance, a_resource);
  }

  @Override
  public boolean actionItemExistsForCurrentServer(String a_productCode,
      String a_installationCode, UiMessage a_resource, boolean a_checkOnlyCompletedFlag)
      throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    return actionItemExistsForCurrentServer(dbInstallation, null, a_resource, a_checkOnlyCompletedFlag);
  }

  @Override
  public boolean actionItemExistsForCurrentServerPerInstance(String a_productCode,
      String a_installationCode, String a_technologyCode, String a_instanceServerName, String a_instanceName,
      UiMessage a_resource, boolean a_checkOnlyCompletedFlag)
      throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    DbInstance dbInstance = getDbInstance(a_technologyCode, a_instanceServerName, a_instanceName);
    return actionItemExistsForCurrentServer(dbInstallation, dbInstance, a_resource, a_checkOnlyCompletedFlag);
  }

  /**
   * No stored items (null) always gives false. Without the completed flag the answer is true when
   * any item is still open. With the flag the answer is true only when every item is completed, so
   * an empty list gives true. Example: items completed and open give true without the flag and
   * false with it.
   */
  private boolean actionItemExistsForCurrentServer(DbInstallation a_dbInstallation, DbInstance a_dbInstance,
      UiMessage a_resource, boolean a_checkOnlyCompletedFlag) throws PssInternalException
  {
    DbActionItems items = DbActionItems.loadByInstallationInstanceAndResource(a_dbInstallation, a_dbInstance,
        a_resource);
    if (items == null)
    {
      return false;
    }

    if (!a_checkOnlyCompletedFlag)
    {
      for (DbActionItem item : items)
      {
        if (!item.getCompleted())
        {
          return true;
        }
      }
      return false;
    }

    for (DbActionItem item : items)
    {
      if (!item.getCompleted())
      {
        return false;
      }
    }
    return true;
  }

  /**
   * The instance's server is looked up by name within the current proxy, and the technology code
   * is resolved through RegisteredProducts. Both the server and the instance must exist.
   */
  private DbInstance getDbInstance(String a_technologyCode, String a_instanceServerName,
      String a_instanceName) throws PssInternalException
  {
    RegisteredProducts products = RegisteredProducts.getInstance();
    DbServer dbServer = DbServer.loadByProxyAndName(m_server.getProxy(), a_instanceServerName, false, true);
    DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(dbServer,
        products.produceTechnology(a_technologyCode), a_instanceName, false, true);
    return dbInstance;
  }

  private DbInstallation getDbInstallation(String a_productCode, String a_installationCode,
      boolean a_mustExist) throws PssInternalException
  {
    return getDbInstallation(m_server, a_productCode, a_installationCode, a_mustExist);
  }

  /**
   * Codes are turned into product and installation types through RegisteredProducts. Callers that
   * pass a_mustExist false test the result for null to answer presence checks.
   */
  private DbInstallation getDbInstallation(DbServer a_dbServer, String a_productCode, String a_installationCode,
      boolean a_mustExist) throws PssInternalException
  {
    RegisteredProducts products = RegisteredProducts.getInstance();
    DbInstallation dbInstallation = DbInstallation.loadByServerProductAndType(a_dbServer,
        products.produceProduct(a_productCode),
        products.produceInstallationDynamic(a_installationCode), false, a_mustExist);
    return dbInstallation;
  }

  /**
   * The item is tagged with origin UPDATE and this update's id and then queued. Nothing is
   * persisted at this point.
   */
  private void actionItemCreateForCurrentServer(DbInstallation a_dbInstallation, DbInstance a_dbInstance,
      UiMessage a_resource) throws PssInternalException
  {
    ActionItem item = new ActionItem(a_dbInstallation, a_dbInstance, ActionItemOrigin.UPDATE,
        m_update.getId().toString(), a_resource, null);
    m_items.add(item);
  }

  public ActionItems getActionItems()
  {
    return m_items;
  }

  @Override
  public String getCurrentServerName() throws PssInternalException
  {
    logStatus();
    return m_server.getName();
  }

  @Override
  public String getCurrentServerFullName() throws PssInternalException
  {
    logStatus();
    return m_server.getFullName();
  }

  @Override
  public InterfaceUpdateServer getServerDetailsCurrent() throws PssInternalException
  {
    logStatus();
    return new UpdateServer(m_server);
  }

  @Override
  public InterfaceUpdateServer getServerDetails(String a_serverName) throws PssInternalException
  {
    logStatus();
    DbServer dbServer = DbServer.loadByProxyAndName(m_server.getProxy(), a_serverName, false, true);
    return new UpdateServer(dbServer);
  }

  /**
   * Lists the servers in the current proxy that host the installation type. Unmonitored ones are
   * included only when asked.
   */
  @Override
  public List<InterfaceUpdateServer> getServersForInstallationOnCurrentNode(String a_installationCode, boolean a_includeUnmonitored) throws PssInternalException
  {
    logStatus();
    RegisteredProducts products = RegisteredProducts.getInstance();
    InstallationCode installationCode = products.produceInstallation(a_installationCode);

    DbProxy dbProxy = m_server.getProxy();
    LinkedList<InterfaceUpdateServer> servers = new LinkedList<>();
    for (DbServer dbServer : DbInstallations.loadByProxyAndType(dbProxy, installationCode,
        a_includeUnmonitored).getServers())
    {
      servers.add(new UpdateServer(dbServer));
    }
    return servers;
  }

  /**
   * Finds the product's FOCAL installation in the current proxy, which must exist, and returns its
   * server's name.
   */
  @Override
  public String getFocalServerName(String a_productCode) throws PssInternalException
  {
    logStatus();
    ProductCode product = RegisteredProducts.getInstance().produceProduct(a_productCode);
    DbServer dbServer = DbInstallation.loadByProductAndType(m_server.getProxy(), product,
        InstallationCode.FOCAL, false, true).getServer();
    return dbServer.getName();
  }

  @Override
  public void actionItemCreate(ActionItem a_item) throws PssInternalException
  {
    logStatus();
    m_items.add(a_item);
  }

  @Override
  public List<String> runExistingScriptOnCurrentServerSetupApiPerInstance(String a_serviceId, String a_stdin,
      String a_secretStdin, String a_productCode, String a_installationCode,
      String a_technologyCode, String a_instanceServerName, String a_instanceName,
      int a_timeoutInMilliseconds) throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    DbInstance dbInstance = getDbInstance(a_technologyCode, a_instanceServerName, a_instanceName);
    return runScriptOnCurrentServer(a_serviceId, a_stdin, a_secretStdin, dbInstallation, dbInstance, false, false, a_timeoutInMilliseconds, true);
  }

  @Override
  public List<String> runExistingScriptOnCurrentServerSetupApi(String a_serviceId, String a_stdin, String a_secretStdin,
      String a_productCode, String a_installationCode, int a_timeoutInMilliseconds)
      throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    return runScriptOnCurrentServer(a_serviceId, a_stdin, a_secretStdin, dbInstallation, null, false, false, a_timeoutInMilliseconds, true);
  }

  /**
   * Runs a service script through a dummy setup process that reports to the GUI wrapper. Automatic
   * input is off, errors propagate, action items the script raises are copied into m_items, and a
   * zero timeout keeps the script's default. Only detect results are returned, flattened into name
   * and value pairs: detects (A,1) and (B,2) give [A,1,B,2].
   */
  private List<String> runScriptOnCurrentServer(String a_serviceId,
      String a_stdin, String a_secretStdin, DbInstallation a_dbInstallation, DbInstance a_dbInstance, boolean a_oldApi,
      boolean a_simulateScriptEnd, int a_timeoutInMilliseconds, boolean a_allowOnlyFailFromOldApi)
      throws PssInternalException
  {
    SetupProcessDummy dummy = new SetupProcessDummy(m_guiApiWrapper);
    UpdateScriptStdin input = new UpdateScriptStdin(a_secretStdin, a_stdin);
    input.setAutoInput(false);
    UpdateScript script = new UpdateScript(dummy, a_serviceId, input, a_dbInstallation, a_dbInstance,
        m_update.getId(), m_server);
    // Wizard-API callers pass their detector or action-item flag here as a_simulateScriptEnd.
    // Setup-API callers pass false and allow only a FAIL from the old API.
    script.setOldStdoutFormat(true, a_simulateScriptEnd);

    script.setHandleErrors(false);
    script.setExpectedTimeSeconds(0);
    script.setAllowActionItems(true);
    script.setAllowOnlyFailFromOldApi(a_allowOnlyFailFromOldApi);

    if (a_timeoutInMilliseconds != 0)
    {
      script.setTimeoutMilliseconds(a_timeoutInMilliseconds);
    }
    script.invoke();

    for (ActionItem item : script.getActionItems().getItems())
    {
      actionItemCreate(item);
    }
    LinkedList<String> results = new LinkedList<>();
    for (ScriptResult result : script.getScriptResults())
    {
      if (result instanceof ScriptResultDetect)
      {
        ScriptResultDetect detect = (ScriptResultDetect) result;
        results.add(detect.getDetectedName());
        results.add(detect.getDetectedValue());
      }
    }
    return results;
  }

  @Override
  public List<String> runExistingScriptOnCurrentServerWizardApiPerInstance(boolean a_isDetectorOrActionItem,
      String a_serviceId, String a_stdin, String a_secretStdin, String a_productCode, String a_installationCode,
      String a_technologyCode, String a_instanceServerName, String a_instanceName, int a_timeoutInMilliseconds)
      throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    DbInstance dbInstance = getDbInstance(a_technologyCode, a_instanceServerName, a_instanceName);
    return runScriptOnCurrentServer(a_serviceId, a_stdin, a_secretStdin, dbInstallation, dbInstance, true,
        a_isDetectorOrActionItem, a_timeoutInMilliseconds, false);
  }

  @Override
  public List<String> runExistingScriptOnCurrentServerWizardApi(boolean a_isDetectorOrActionItem, String a_serviceId,
      String a_stdin, String a_secretStdin, String a_productCode, String a_installationCode, int a_timeoutInMilliseconds)
      throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    return runScriptOnCurrentServer(a_serviceId, a_stdin, a_secretStdin, dbInstallation, null, true,
        a_isDetectorOrActionItem, a_timeoutInMilliseconds, false);
  }

  /**
   * Builds an agent handle from the installation id, plus the instance id in the per-instance
   * variant, and asks it for its status through the GUI wrapper.
   */
  @Override
  public String agentGetStatusOnCurrentServer(String a_productCode, String a_installationCode)
      throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    Agent agent = new Agent(dbInstallation.getId());
    return agent.getStatus(m_guiApiWrapper);
  }

  @Override
  public String agentGetStatusOnCurrentServerPerInstance(String a_productCode, String a_installationCode,
      String a_technologyCode, String a_instanceServerName, String a_instanceName) throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    DbInstance dbInstance = getDbInstance(a_technologyCode, a_instanceServerName, a_instanceName);
    Agent agent = new Agent(dbInstallation.getId(), dbInstance.getId());
    return agent.getStatus(m_guiApiWrapper);
  }

  @Override
  public String agentStartOnCurrentServer(boolean a_ignoreErrors, boolean a_waitForStatus, String a_productCode,
      String a_installationCode)
      throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    Agent agent = new Agent(dbInstallation.getId());
    return agentStart(a_ignoreErrors, a_waitForStatus, agent);
  }

  @Override
  public String agentStartOnAnotherServer(boolean a_ignoreErrors, boolean a_waitForStatus, String a_serverName, String a_productCode,
      String a_installationCode)
      throws PssInternalException
  {
    logStatus();
    DbServer dbServer = DbServer.loadByProxyAndName(m_server.getProxy(), a_serverName, false, true);
    DbInstallation dbInstallation = getDbInstallation(dbServer, a_productCode, a_installationCode, true);
    Agent agent = new Agent(dbInstallation.getId());
    return agentStart(a_ignoreErrors, a_waitForStatus, agent);
  }

  @Override
  public String agentStopOnAnotherServer(boolean a_ignoreErrors, boolean a_waitForStatus,
      String a_serverName, String a_productCode, String a_installationCode) throws PssInternalException
  {
    logStatus();
    DbServer dbServer = DbServer.loadByProxyAndName(m_server.getProxy(), a_serverName, false, true);
    DbInstallation dbInstallation = getDbInstallation(dbServer, a_productCode, a_installationCode, true);
    Agent agent = new Agent(dbInstallation.getId());
    return agentStop(a_ignoreErrors, a_waitForStatus, agent);
  }

  /**
   * Applies the ignore-errors choice, then either starts and waits for status or just starts. In
   * both cases it returns the status read afterwards.
   */
  private String agentStart(boolean a_ignoreErrors, boolean a_waitForStatus, Agent agent)
      throws PssInternalException
  {
    agent.setIgnoreControlErrors(a_ignoreErrors);
    if (a_waitForStatus)
    {
      agent.startAndWaitForStatus(0, m_guiApiWrapper);
    }
    else
    {
      agent.start(m_guiApiWrapper);
    }
    return agent.getStatus(m_guiApiWrapper);
  }

  @Override
  public String agentStartOnCurrentServerPerInstance(boolean a_ignoreErrors, boolean a_waitForStatus,
      String a_productCode, String a_installationCode, String a_technologyCode, String a_instanceServerName,
      String a_instanceName) throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    DbInstance dbInstance = getDbInstance(a_technologyCode, a_instanceServerName, a_instanceName);
    Agent agent = new Agent(dbInstallation.getId(), dbInstance.getId());
    return agentStart(a_ignoreErrors, a_waitForStatus, agent);
  }

  @Override
  public String agentStopOnCurrentServer(boolean a_ignoreErrors, boolean a_waitForStatus,
      String a_productCode, String a_installationCode) throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    Agent agent = new Agent(dbInstallation.getId());
    return agentStop(a_ignoreErrors, a_waitForStatus, agent);
  }

  @Override
  public String agentStopOnCurrentServerPerInstance(boolean a_ignoreErrors, boolean a_waitForStatus,
      String a_productCode, String a_installationCode, String a_technologyCode, String a_instanceServerName,
      String a_instanceName) throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    DbInstance dbInstance = getDbInstance(a_technologyCode, a_instanceServerName, a_instanceName);
    Agent agent = new Agent(dbInstallation.getId(), dbInstance.getId());
    return agentStop(a_ignoreErrors, a_waitForStatus, agent);
  }

  /**
   * Stops each agent on the current server whose product code matches; other products' agents keep
   * running.
   */
  @Override
  public void agentsStopOnCurrentServerAllPerProduct(boolean a_ignoreErrors, boolean a_waitForStatus,
      String a_productCode) throws PssInternalException
  {
    logStatus();

    Agents agents = Agents.loadByServer(m_server, true);
    for (AgentWithStatus agentBase : agents.getList())
    {
      if (agentBase.getProductCode().equals(a_productCode))
      {
        Agent agent = new Agent(agentBase);
        agentStop(a_ignoreErrors, a_waitForStatus, agent);
      }
    }
  }

  /**
   * Loads agents on all servers and stops those matching both the product and the installation
   * code.
   */
  @Override
  public void agentsStopOnAllServers(boolean a_ignoreErrors, boolean a_waitForStatus,
      String a_productCode, String a_installationCode) throws PssInternalException
  {
    logStatus();
    Agents agents = new Agents();
    agents.loadAll(true, true);
    for (AgentWithStatus agentBase : agents.getList())
    {
      if (!agentBase.getProductCode().equals(a_productCode) || !agentBase.getInstallationCode().equals(a_installationCode))
      {
        continue;
      }

      Agent agent = new Agent(agentBase);
      agentStop(a_ignoreErrors, a_waitForStatus, agent);
    }
  }

  /**
   * The same filter as the all-servers stop, further limited to agents whose proxy alias equals
   * the current server's proxy alias.
   */
  @Override
  public void agentsStopOnCurrentNode(boolean a_ignoreErrors, boolean a_waitForStatus,
      String a_productCode, String a_installationCode) throws PssInternalException
  {
    logStatus();
    Agents agents = new Agents();
    agents.loadAll(true, true);

    String alias = m_server.getProxy().getAlias();

    for (AgentWithStatus agentBase : agents.getList())
    {
      if (!agentBase.getProductCode().equals(a_productCode) || !agentBase.getInstallationCode().equals(a_installationCode) || !agentBase.getProxyAlias().equals(alias))
      {
        continue;
      }

      Agent agent = new Agent(agentBase);
      agentStop(a_ignoreErrors, a_waitForStatus, agent);
    }
  }

  @Override
  public void agentsStartOnCurrentServerAllPerProduct(boolean a_ignoreErrors, boolean a_waitForStatus, String a_productCode)
      throws PssInternalException
  {
    logStatus();

    Agents agents = Agents.loadByServer(m_server, false);
    for (AgentWithStatus agentBase : agents.getList())
    {
      if (agentBase.getProductCode().equals(a_productCode))
      {
        Agent agent = new Agent(agentBase);
        agentStart(a_ignoreErrors, a_waitForStatus, agent);
      }
    }
  }

  /**
   * Starts each agent on the current server except the infrastructure product's own agents.
   */
  @Override
  public void agentsStartAllOnCurrentServer(boolean a_ignoreErrors, boolean a_waitForStatus)
      throws PssInternalException
  {
    logStatus();

    Agents agents = Agents.loadByServer(m_server, false);
    for (AgentWithStatus agentBase : agents.getList())
    {
      Agent agent = new Agent(agentBase);
      if (agentBase.getProductCode().equals(RegisteredProductInfrastructure.PRODUCT_CODE))
      {
        continue;
      }

      agentStart(a_ignoreErrors, a_waitForStatus, agent);
    }
  }

  @Override
  public void agentsStopAllOnCurrentServer(boolean a_ignoreErrors, boolean a_waitForStatus)
      throws PssInternalException
  {
    logStatus();

    // Sentry indications for this server are removed before any agent is stopped.
    SentryIndications.remove(m_server);

    Agents agents = Agents.loadByServer(m_server, true);
    for (AgentWithStatus agentBase : agents.getList())
    {
      Agent agent = new Agent(agentBase);
      // infrastructure agents are left running
      if (agentBase.getProductCode().equals(RegisteredProductInfrastructure.PRODUCT_CODE))
      {
        continue;
      }
      agentStop(a_ignoreErrors, a_waitForStatus, agent);
    }
  }

  /**
   * Mirrors agentStart: applies the ignore-errors choice, stops with or without waiting, and
   * returns the status read afterwards.
   */
  private String agentStop(boolean a_ignoreErrors, boolean a_waitForStatus, Agent agent)
      throws PssInternalException
  {
    agent.setIgnoreControlErrors(a_ignoreErrors);
    if (a_waitForStatus)
    {
      agent.stopAndWaitForStatus(0, m_guiApiWrapper);
    }
    else
    {
      agent.stop(m_guiApiWrapper);
    }
    return agent.getStatus(m_guiApiWrapper);
  }

  public GuiApi getGuiApi()
  {
    return m_guiApiWrapper;
  }

  /**
   * The installation lookup here does not require existence, so absence gives false instead of an
   * error.
   */
  @Override
  public boolean isInstallationOnCurrentServer(String a_productCode, String a_installationCode)
      throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, false);
    if (dbInstallation == null)
    {
      return false;
    }
    return true;
  }

  @Override
  public boolean isInstallationOnServerInCurrentNode(String a_serverName, String a_productCode, String a_installationCode) throws PssInternalException
  {
    logStatus();
    DbServer dbServer = DbServer.loadByProxyAndName(m_server.getProxy(), a_serverName, false, true);
    DbInstallation dbInstallation = getDbInstallation(dbServer, a_productCode, a_installationCode, false);
    if (dbInstallation == null)
    {
      return false;
    }
    return true;
  }

  @Override
  public boolean isFocalInstalledInCurrentNode(String a_productCode) throws PssInternalException
  {
    logStatus();
    RegisteredProducts products = RegisteredProducts.getInstance();
    // Searches the whole proxy for the product's FOCAL installation without requiring it, so a
    // missing focal gives false.
    DbInstallation dbInstallation = DbInstallation.loadByProductAndType(m_server.getProxy(), products.produceProduct(a_productCode), InstallationCode.FOCAL, false, false);
    if (dbInstallation == null)
    {
      return false;
    }
    return true;
  }

  @Override
  public boolean isInstallationOnCurrentNode(String a_productCode, String a_installationCode) throws PssInternalException
  {
    logStatus();
    RegisteredProducts products = RegisteredProducts.getInstance();
    DbInstallation dbInstallation = DbInstallation.loadByProductAndType(m_server.getProxy(), products.produceProduct(a_productCode), products.produceInstallationDynamic(a_installationCode), false, false);
    if (dbInstallation == null)
    {
      return false;
    }
    return true;
  }

  @Override
  public boolean isTechnologyOnCurrentServer(String a_technologyCode)
      throws PssInternalException
  {
    logStatus();
    RegisteredProducts products = RegisteredProducts.getInstance();
    // Counts this server's instances of the technology; zero instances means the technology is
    // absent.
    DbInstances instances = DbInstances.loadByServer(m_server, false).filterByTechnology(
        products.produceTechnology((a_technologyCode)));
    if (instances.size() == 0)
    {
      return false;
    }
    return true;
  }

  @Override
  public Element queryMainPredefined(
      String a_queryName, String a_query, Hashtable<String, String> a_parameters)
      throws PssInternalException
  {
    logStatus();
    return I3DbQuery.runAndCheck(a_queryName, a_query, a_parameters);
  }

  @Override
  public Element queryMainPredefined(
      String a_queryName, String a_query, List<BindVariable> a_bindVariables)
      throws PssInternalException
  {
    logStatus();
    return I3DbQuery.runAndCheck(a_queryName, a_query, a_bindVariables);
  }

  /**
   * When running inside the focal process (CommunicationForI3FP.inI3FP) the query runs in-process.
   * Otherwise it is sent as a pw-data-retrieve request to /main. Either way the "free-query"
   * answer is checked before the root element is returned.
   */
  @Override
  public Element queryMainFree(String a_sql) throws PssInternalException
  {
    logStatus();
    InfraQueriesBuilder query = new InfraQueriesBuilder("main", true);
    query.addFreeQuery("free-query", a_sql, null);

    Document doc;

    if (CommunicationForI3FP.inI3FP)
    {
      doc = query.runRequestInFocal();
    }
    else
    {
      ClientRequestor requestor = new ClientRequestor("pw-data-retrieve", "/main");
      doc = query.sendRequest(requestor).getXml();
    }
    Element result = doc.getRootElement();
    I3DbQuery.checkAnswer(result, "free-query", "free-query");

    return result;
  }

  /**
   * The infrastructure database is reached as connection pool "hsql" through the proxy pool path.
   */
  @Override
  public Element queryInfraFree(String a_sql) throws PssInternalException
  {
    logStatus();
    return queryPoolFree("hsql", a_sql);
  }

  @Override
  public Element queryInfraPredefined(
      String a_queryName, String a_query, Hashtable<String, String> a_parameters)
      throws PssInternalException
  {
    logStatus();
    return queryPoolPredefined("hsql", a_queryName, a_query, a_parameters);
  }

  @Override
  public Element queryInfraPredefined(
      String a_queryName, String a_query, List<BindVariable> a_bindVariables)
      throws PssInternalException
  {
    logStatus();
    return queryPoolPredefined("hsql", a_queryName, a_query, a_bindVariables);
  }

  @Override
  public Element queryPoolPredefined(String a_poolName, String a_queryName, String a_query,
      Hashtable<String, String> a_parameters) throws PssInternalException
  {
    logStatus();
    return queryPoolPredefined(a_poolName, a_queryName, a_query, null, a_parameters);
  }

  @Override
  public Element queryPoolPredefined(String a_poolName, String a_queryName, String a_query,
      List<BindVariable> a_bindVariables) throws PssInternalException
  {
    logStatus();
    return queryPoolPredefined(a_poolName, a_queryName, a_query, a_bindVariables, null);
  }

  @Override
  public Element queryPwFree(String a_sql) throws PssInternalException
  {
    logStatus();
    return queryPoolFree("pw", a_sql);
  }

  @Override
  public Element queryPwFree(String a_sql, List<BindVariable> a_bindVariables) throws PssInternalException
  {
    logStatus();
    return queryPoolFree("pw", a_sql, a_bindVariables);
  }

  @Override
  public Element queryPwPredefined(
      String a_queryName, String a_query, Hashtable<String, String> a_parameters)
      throws PssInternalException
  {
    logStatus();
    return queryPwPredefined(a_queryName, a_query, null, a_parameters);
  }

  @Override
  public Element queryPwPredefined(
      String a_queryName, String a_query, List<BindVariable> a_bindVariables)
      throws PssInternalException
  {
    logStatus();
    return queryPwPredefined(a_queryName, a_query, a_bindVariables, null);
  }

  private Element queryPwPredefined(
      String a_queryName, String a_query, List<BindVariable> a_bindVariables,
      Hashtable<String, String> a_parameters)
      throws PssInternalException
  {
    return queryPoolPredefined("pw", a_queryName, a_query, a_bindVariables, a_parameters);
  }

  @Override
  public Element queryPoolFree(String a_poolName, String a_sql) throws PssInternalException
  {
    logStatus();
    return queryPoolFree(a_poolName, a_sql, null);
  }

  /**
   * Sends the free query to the current server's proxy, addressed as /proxy/<proxy id>, under the
   * given pool name. Only the "free-query" answer is checked for errors.
   */
  @Override
  public Element queryPoolFree(String a_poolName, String a_sql, List<BindVariable> a_bindVariables)
      throws PssInternalException
  {
    logStatus();
    InfraQueriesBuilder query = new InfraQueriesBuilder(a_poolName, true);
    query.addFreeQuery("free-query", a_sql, null, a_bindVariables);

    ClientRequestor requestor = new ClientRequestor("pw-data-retrieve", "/proxy/" + m_server.getProxy().getId());
    Document doc = query.sendRequest(requestor).getXml();
    Element result = doc.getRootElement();
    I3DbQuery.checkAnswer(result, "free-query", "free-query");

    return result;
  }

  /**
   * The query name serves as both the query id and the answer id. Unlike free queries, errors are
   * checked at every level of the answer.
   */
  private Element queryPoolPredefined(String a_poolName, String a_queryName, String a_query,
      List<BindVariable> a_bindVariables, Hashtable<String, String> a_parameters)
      throws PssInternalException
  {
    InfraQueriesBuilder query = new InfraQueriesBuilder(a_poolName, true);
    query.addPredefinedInfra(a_queryName, a_queryName, a_query, null, a_parameters, a_bindVariables);
    ClientRequestor requestor = new ClientRequestor("pw-data-retrieve", "/proxy/" + m_server.getProxy().getId());
    Document doc = query.sendRequest(requestor).getXml();
    Element result = doc.getRootElement();
    XmlAnswer.checkNoErrorAllLevels(result);

    return result;
  }

  /**
   * The script path is normalized to forward slashes and sent to the current server as a
   * run-sql-script request naming the pool. The outer "dummy" element only carries the two fields.
   */
  @Override
  public void runSqlScript(String a_connectionPoolName, String a_sqlScriptPath) throws PssInternalException
  {
    logStatus();

    a_sqlScriptPath = replaceSlashToUnix(a_sqlScriptPath);

    Element data = new Element("dummy");
    data.addContent(new Element("pool").setText(a_connectionPoolName));
    data.addContent(new Element("sql-script").setText(a_sqlScriptPath));

    Requestor requestor = new Requestor("in-update-simple", "/server_id/" + m_server.getId());
    requestor.addRequest("run-sql-script", data);
    requestor.sendRequests();
  }

  /**
   * Adds two lines, the update id and the sequence, before both the plain and the secret stdin,
   * then runs the in-patch-script service. Example: update id U, sequence 03 and stdin "a" become
   * "U\n03\na".
   */
  private List<String> runUpdateScriptOnCurrentServer(String a_sequence, String a_stdin, String a_secretStdin,
      DbInstallation a_dbInstallation, DbInstance a_dbInstance, boolean a_oldApi,
      boolean a_simulateScriptEnd, int a_timeoutInMilliseconds, boolean a_allowOnlyFailFromOldApi)
      throws PssInternalException
  {
    String add = m_update.getId().toString() + "\n" + a_sequence + "\n";
    return runScriptOnCurrentServer("in-patch-script", add + a_stdin, add + a_secretStdin, a_dbInstallation,
        a_dbInstance, true, a_simulateScriptEnd, a_timeoutInMilliseconds, a_allowOnlyFailFromOldApi);
  }

  @Override
  public List<String> runAnotherUpdateScriptOnCurrentServerSetupApi(String a_anotherPrefix, String a_sequence, String a_stdin, String a_secretStdin,
      String a_productCode, String a_installationCode, int a_timeoutInMilliseconds) throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    return runAnotherUpdateScriptOnCurrentServer(a_anotherPrefix, a_sequence, a_stdin, a_secretStdin, dbInstallation,
          null, false, false, a_timeoutInMilliseconds, true);
  }

  @Override
  public List<String> runAnotherUpdateScriptOnCurrentServerSetupApiPerInstance(String a_anotherPrefix, String a_sequence, String a_stdin, String a_secretStdin,
      String a_productCode, String a_installationCode, String a_technologyCode, String a_instanceServerName, String a_instanceName, int a_timeoutInMilliseconds) throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    DbInstance dbInstance = getDbInstance(a_technologyCode, a_instanceServerName, a_instanceName);
    return runAnotherUpdateScriptOnCurrentServer(a_anotherPrefix, a_sequence, a_stdin, a_secretStdin, dbInstallation,
        dbInstance, false, false, a_timeoutInMilliseconds, true);
  }

  @Override
  public List<String> runAnotherUpdateScriptOnCurrentServerWizardApi(String a_anotherPrefix, String a_sequence, boolean a_isDetectorOrActionItem,
      String a_stdin, String a_secretStdin, String a_productCode, String a_installationCode, int a_timeoutInMilliseconds) throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    return runAnotherUpdateScriptOnCurrentServer(a_anotherPrefix, a_sequence, a_stdin, a_secretStdin, dbInstallation,
          null, true, a_isDetectorOrActionItem, a_timeoutInMilliseconds, false);
  }

  @Override
  public List<String> runAnotherUpdateScriptOnCurrentServerWizardApiPerInstance(String a_anotherPrefix, String a_sequence, boolean a_isDetectorOrActionItem,
      String a_stdin, String a_secretStdin, String a_productCode, String a_installationCode, String a_technologyCode, String a_instanceServerName, String a_instanceName, int a_timeoutInMilliseconds) throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    DbInstance dbInstance = getDbInstance(a_technologyCode, a_instanceServerName, a_instanceName);
    return runAnotherUpdateScriptOnCurrentServer(a_anotherPrefix, a_sequence, a_stdin, a_secretStdin, dbInstallation,
          dbInstance, true, a_isDetectorOrActionItem, a_timeoutInMilliseconds, false);
  }

  /**
   * Works like runUpdateScriptOnCurrentServer but puts the given prefix in place of this update's
   * id, so a script from another update or a fixed wrapper can be run.
   */
  private List<String> runAnotherUpdateScriptOnCurrentServer(String a_anotherPrefix, String a_sequence,
      String a_stdin, String a_secretStdin, DbInstallation a_dbInstallation, DbInstance a_dbInstance, boolean a_oldApi,
      boolean a_simulateScriptEnd, int a_timeoutInMilliseconds, boolean a_allowOnlyFailFromOldApi)
      throws PssInternalException
  {
    String add = a_anotherPrefix + "\n" + a_sequence + "\n";
    return runScriptOnCurrentServer("in-patch-script", add + a_stdin, add + a_secretStdin, a_dbInstallation,
          a_dbInstance, true, a_simulateScriptEnd, a_timeoutInMilliseconds, a_allowOnlyFailFromOldApi);
  }

  @Override
  public List<String> runUpdateScriptOnCurrentServerSetupApi(
      String a_sequence, String a_stdin, String a_secretStdin,
      String a_productCode, String a_installationCode, int a_timeoutInMilliseconds) throws PssInternalException
  {
    // The retry shows locked errors in the GUI and keeps the rollback setting of the first attempt,
    // so files extracted on the retry are recorded for rollback the same way.
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    return runUpdateScriptOnCurrentServer(a_sequence, a_stdin, a_secretStdin, dbInstallation, null, false, false, a_timeoutInMilliseconds, true);
  }

  @Override
  public List<String> runUpdateScriptOnCurrentServerSetupApiPerInstance(
      String a_sequence, String a_stdin, String a_secretStdin,
      String a_productCode, String a_installationCode, String a_technologyCode, String a_instanceServerName, String a_instanceName,
      int a_timeoutInMilliseconds) throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    DbInstance dbInstance = getDbInstance(a_technologyCode, a_instanceServerName, a_instanceName);
    return runUpdateScriptOnCurrentServer(a_sequence, a_stdin, a_secretStdin, dbInstallation, dbInstance, false, false, a_timeoutInMilliseconds, true);
  }

  @Override
  public List<String> runUpdateScriptOnCurrentServerWizardApi(
      String a_sequence, boolean a_isDetectorOrActionItem, String a_stdin, String a_secretStdin,
      String a_productCode, String a_installationCode, int a_timeoutInMilliseconds) throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    return runUpdateScriptOnCurrentServer(a_sequence, a_stdin, a_secretStdin, dbInstallation, null, true, a_isDetectorOrActionItem, a_timeoutInMilliseconds, false);
  }

  @Override
  public List<String> runUpdateScriptOnCurrentServerWizardApiPerInstance(
      String a_sequence, boolean a_isDetectorOrActionItem,
      String a_stdin, String a_secretStdin, String a_productCode, String a_installationCode,
      String a_technologyCode, String a_instanceServerName, String a_instanceName,
      int a_timeoutInMilliseconds) throws PssInternalException
  {
    logStatus();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, true);
    DbInstance dbInstance = getDbInstance(a_technologyCode, a_instanceServerName, a_instanceName);
    return runUpdateScriptOnCurrentServer(a_sequence, a_stdin, a_secretStdin, dbInstallation, dbInstance, true, a_isDetectorOrActionItem, a_timeoutInMilliseconds, false);
  }

  /**
   * A null or empty id gives the active folder; any other id gives its copy folder. "BASE_PW"
   * gives "./products/dbms/files/tables_definition_BASE_PW/". The trailing slash lets callers
   * append DDMLS_COPIED_INDICATION directly.
   */
  public static String getDdmlsCopyFolder(String a_updateId)
  {
    if (new EnhancedString(a_updateId).isEmptyOrNull())
    {
      return "./products/dbms/files/tables_definition/";
    }
    else
    {
      return "./products/dbms/files/tables_definition_" + a_updateId + "/";
    }
  }

  /**
   * Makes the copy named a_oldFolderName the active DDML folder again. The copy is pulled to a
   * local temporary tree, renamed there to the active folder path and pushed back with override.
   * When the pw server is the main server, the active folder is also reset to default writable
   * permissions locally before and after the push. The local copy is deleted at the end.
   */
  private void ddmlsRecoverLastFolder(DbServer a_pwServer, String a_oldFolderName) throws PssInternalException
  {
    boolean isLocal = false;
    String targetFolder = null;
    if (a_pwServer.equals(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer()))
    {
      isLocal = true;
    }
    if (isLocal)
    {
      targetFolder = "./products/dbms/files/tables_definition";
      if (a_pwServer.getOsFlavor().equals(FactoryOsFlavor.WINDOWS))
      {
        targetFolder = replaceSlashToUnix(targetFolder);
      }
      new EnhancedFile(targetFolder).makeWritableDefault();
    }
    RemoteFolder remoteFolder = new RemoteFolder(a_pwServer, getDdmlsCopyFolder(a_oldFolderName));
    String localCopy = remoteFolder.pull();
    File lastActive = new File(localCopy + "/" + getDdmlsCopyFolder(a_oldFolderName));
    File mainFolder = new File(localCopy + "/" + "./products/dbms/files/tables_definition");
    lastActive.renameTo(mainFolder);
    remoteFolder.pushToServer(a_pwServer, true);
    if (isLocal)
    {
      new EnhancedFile(targetFolder).makeWritableDefault();
    }
    new LocalFilesUtility().deleteFileRecursive(localCopy, true);
  }

  /**
   * Snapshots the active DDML folder into the copy named a_newFolderName. With a_alwaysCreate any
   * old copy is deleted first; without it, an existing marker means the copy is already done. The
   * content is pushed first, and a second push carries only the marker, so the marker appears only
   * after the content has arrived.
   */
  private void ddmlsCopyFolderIfRequired(DbServer a_pwServer, String a_newFolderName, String a_filesFilter,
      boolean a_alwaysCreate) throws PssInternalException
  {
    FilesHandler files = new FilesHandler(a_pwServer);
    String ddmlCopyFolder = getDdmlsCopyFolder(a_newFolderName);
    if (a_alwaysCreate)
    {
      if (files.fileExists(ddmlCopyFolder))
      {
        files.deleteFileRecursive(ddmlCopyFolder);
      }
    }
    else
    {
      if (files.fileExists(ddmlCopyFolder + DDMLS_COPIED_INDICATION))
      {
        return;
      }
    }
    RemoteFolder remoteFolder = new RemoteFolder(a_pwServer, "./products/dbms/files/tables_definition");
    String localCopy = remoteFolder.pull();
    // Prunes the pulled tree so that only files whose names contain the filter are copied; a null
    // filter keeps everything.
    deleteFilesByFilter(new File(localCopy), a_filesFilter);
    File localCopyTables = new File(localCopy + "/" + "./products/dbms/files/tables_definition");
    File localRenamedTables = new File(localCopy + "/" + getDdmlsCopyFolder(a_newFolderName));
    localCopyTables.renameTo(localRenamedTables);
    remoteFolder.pushToServer(a_pwServer, true);
    new LocalFilesUtility().deleteFileRecursive(localRenamedTables.getPath(), true);
    new EnhancedFile(localRenamedTables.getPath() + "/" + DDMLS_COPIED_INDICATION).createWithTimestampData();
    remoteFolder.pushToServer(a_pwServer, true);
    new LocalFilesUtility().deleteFileRecursive(localCopy, true);
  }

  /**
   * Walks the tree and deletes every file whose name lacks a_filesFilter, while leaving
   * directories in place even when empty. With filter "ortun", "a_ortun.sql" is kept and "a.sql"
   * is deleted.
   */
  private static void deleteFilesByFilter(File a_file, String a_filesFilter)
  {
    if (a_filesFilter == null)
    {
      return;
    }

    if (a_file.isFile())
    {
      if (!a_file.getName().contains(a_filesFilter))
      {
        a_file.delete();
      }
      return;
    }

    File[] files = a_file.listFiles();
    if (files == null)
    {
      return;
    }

    for (File file : files)
    {
      deleteFilesByFilter(file, a_filesFilter);
    }
  }

  @Override
  public void schemaPwUpdate(String a_ddmlsPackageName, boolean a_getPackageFromCd, String a_schemaCode) throws PssInternalException
  {
    // Locks the runtime class object, so pw schema updates run one at a time across all instances.
    // The nested lock in ddmlsCreateBaseAndCopy is reentrant and does not block this thread.
    synchronized (getClass())
    {
      logStatus();
      DbProxy dbProxy = m_server.getProxy();
      QuickRegistry.createDir(REGISTRY_PATH_DDMLS, dbProxy);
      Element ddmls = QuickRegistry.getTree(REGISTRY_PATH_DDMLS, dbProxy);
      String defaultOldVersion = "BEFORE_" + UpdateConsts.VERSION_BARE;
      // The last upgraded folder for the pw schema comes from registry child PW, or "BEFORE_" plus
      // the bare version when none is recorded yet.
      String oldVersion = XmlUtility.getChildTextWithDefault(ddmls, PW_DDML_CHILD, defaultOldVersion);

      ddmlsCreateBaseAndCopy(a_ddmlsPackageName, a_getPackageFromCd, a_schemaCode, oldVersion, null, DDMLS_BASE_FOLDER_PW);

      // The same name that ddmlsCreateBaseAndCopy gives the new copy folder, so storing it lets
      // the next update recover exactly this folder.
      String newFolder = m_update.getId().toString() + SCHEMA_INFIX + a_schemaCode;
      SchemaInstallScript.runSchemaScriptUpgrade(m_server.getProxy(), a_schemaCode, oldVersion, newFolder, null, true);
      QuickRegistry.setValue(REGISTRY_PATH_DDMLS + PW_DDML_CHILD, newFolder, dbProxy);
    }
  }

  /**
   * Upgrades the named DB2 instance on the current server. The previous version is read under the
   * instance's translated id and falls back to the BASE_UD copy. Only files containing "udtun" are
   * copied. The script runs in an EDIT setup process with full passwords, and the update id is
   * recorded as the new version.
   */
  @Override
  public void schemaDb2Update(String a_ddmlsPackageName, boolean a_getPackageFromCd, String a_schemaCode, String a_instanceName) throws PssInternalException
  {
    logStatus();
    DbInstance dbInstance = getDbInstance(RegisteredProductDb2.TECHNOLOGY_DB2.toString(), m_server.getName(), a_instanceName);

    String oldVersion = ddmlsGetOldVersion(dbInstance, DDMLS_BASE_FOLDER_UD);

    String dbSchemaFilesFilter = "udtun";

    ddmlsCreateBaseAndCopy(a_ddmlsPackageName, a_getPackageFromCd, null, oldVersion, dbSchemaFilesFilter, DDMLS_BASE_FOLDER_UD);

    SetupProcess process = SetupProcessTier.produce(dbInstance, null, FactorySetupMode.EDIT);
    process.loadParameters(LoadPasswords.FULL, false);
    InstallerDb2Collector.runPwSchemaScript("pw-upgrade-schema", a_schemaCode, process, oldVersion, m_update.getId().toString());
    ddmlsSetNewVersion(dbInstance);
  }

  /**
   * Works like the DB2 path for an Oracle instance on the current server, using the BASE_OR
   * fallback, the "ortun" file filter and the Oracle collector's upgrade script.
   */
  @Override
  public void schemaOracleUpdate(
      String a_ddmlsPackageName, boolean a_getPackageFromCd, String a_instanceName)
      throws PssInternalException
  {
    logStatus();

    DbInstance dbInstance = getDbInstance(RegisteredProductOracle.TECHNOLOGY_ORACLE.toString(), m_server.getName(), a_instanceName);

    String oldVersion = ddmlsGetOldVersion(dbInstance, DDMLS_BASE_FOLDER_OR);

    String dbSchemaFilesFilter = "ortun";

    ddmlsCreateBaseAndCopy(a_ddmlsPackageName, a_getPackageFromCd, null, oldVersion, dbSchemaFilesFilter, DDMLS_BASE_FOLDER_OR);

    SetupProcess process = SetupProcessTier.produce(dbInstance, null, FactorySetupMode.EDIT);
    process.loadParameters(LoadPasswords.FULL, false);
    InstallerOracleCollector.runPwSchemaScript("pw-upgrade-schema", process, oldVersion, m_update.getId().toString());
    ddmlsSetNewVersion(dbInstance);
  }

  /**
   * Ensures the DDML registry directory exists before reading it. It then returns the child named
   * by the instance's translated id, or a_defaultOldVersion when that child is absent.
   */
  private String ddmlsGetOldVersion(DbInstance a_dbInstance, String a_defaultOldVersion) throws PssInternalException
  {
    DbProxy dbProxy = m_server.getProxy();
    QuickRegistry.createDir(REGISTRY_PATH_DDMLS, dbProxy);
    Element ddmls = QuickRegistry.getTree(REGISTRY_PATH_DDMLS, dbProxy);
    String oldVersion = XmlUtility.getChildTextWithDefault(ddmls, Integer.toString(a_dbInstance.getTranslatedId()),
        a_defaultOldVersion);
    return oldVersion;
  }

  private void ddmlsSetNewVersion(DbInstance a_dbInstance) throws PssInternalException
  {
    DbProxy dbProxy = m_server.getProxy();

    // Stores the bare update id, which matches the copy-folder name used when no schema code is
    // given.
    QuickRegistry.setValue(REGISTRY_PATH_DDMLS + a_dbInstance.getTranslatedId(), m_update.getId().toString(), dbProxy);
  }

  /**
   * The order matters. Base copies are taken first, so the first run saves the original folder
   * before recovery overwrites it. The old version is then restored as the active folder, and the
   * new DDML package is extracted onto the pw focal server without recording for rollback. For a
   * pw schema the move script runs next. The result is finally snapshotted under the new folder
   * name, replacing any earlier copy.
   */
  private void ddmlsCreateBaseAndCopy(String a_ddmlsPackageName, boolean a_getPackageFromCd,
      String a_schemaCode, String a_oldFolder, String a_filesFilter, String a_baseFolder) throws PssInternalException
  {
    synchronized (getClass())
    {
      DbServer pwServer = RegisteredProductPw.TYPE_FOCAL.getInstalledDbServer(m_server.getProxy());

      createBaseFoldersForAllTypes(pwServer);
      ddmlsRecoverLastFolder(pwServer, a_oldFolder);

      packageExtractOnServer(pwServer, a_ddmlsPackageName, a_getPackageFromCd, false, FileExtractEventType.UPDATE, true);

      String newFolder = m_update.getId().toString();
      if (a_schemaCode != null)
      {
        runMoveScript(pwServer, a_schemaCode);
        newFolder = newFolder + SCHEMA_INFIX + a_schemaCode;
      }
      ddmlsCopyFolderIfRequired(pwServer, newFolder, a_filesFilter, true);
    }
  }

  /**
   * Creates the three base copies only when their markers are missing. PW keeps every file, OR
   * only files containing "ortun", and UD only files containing "udtun".
   */
  private void createBaseFoldersForAllTypes(DbServer a_pwServer) throws PssInternalException
  {
    ddmlsCopyFolderIfRequired(a_pwServer, DDMLS_BASE_FOLDER_PW, null, false);
    ddmlsCopyFolderIfRequired(a_pwServer, DDMLS_BASE_FOLDER_OR, "ortun", false);
    ddmlsCopyFolderIfRequired(a_pwServer, DDMLS_BASE_FOLDER_UD, "udtun", false);
  }

  /**
   * A null schema code does nothing. Otherwise the DDML files for the schema are moved using the
   * DBMS parameters of the pw server's proxy and a dummy process with no GUI.
   */
  private void runMoveScript(DbServer a_pwServer, String a_schemaCode) throws PssInternalException
  {
    if (a_schemaCode == null)
    {
      return;
    }

    SetupProcess process = new SetupProcessDummy(null);
    DbmsParameters dbmsParameters = new DbmsParameters(a_pwServer.getProxy());
    SchemaInstallScript.moveDdmlFiles(dbmsParameters, a_schemaCode, process);
  }

  @Override
  public String registryGetValue(String a_registryPath) throws PssInternalException
  {
    logStatus();
    return QuickRegistry.getValue(a_registryPath, m_server.getProxy());
  }

  @Override
  public String registryGetValueWithDefault(String a_registryPath, String a_default)
      throws PssInternalException
  {
    logStatus();
    return QuickRegistry.getValueWithDefault(a_registryPath, m_server.getProxy().getId(), a_default);
  }

  @Override
  public Element registryGetTree(String a_registryPath) throws PssInternalException
  {
    logStatus();
    return QuickRegistry.getTree(a_registryPath, m_server.getProxy());
  }

  @Override
  public Element registryGetTree(String a_registryPath, boolean a_mustExist) throws PssInternalException
  {
    logStatus();
    return QuickRegistry.getTree(a_registryPath, m_server.getProxy(), a_mustExist);
  }

  /**
   * After the registry write, the change is synced to the registry file of the current server's
   * proxy. The tree setters and createDir below follow the same write-then-sync order.
   */
  @Override
  public void registrySetValue(String a_registryPath, String a_value)
      throws PssInternalException
  {
    logStatus();
    QuickRegistry.setValue(a_registryPath, a_value, m_server.getProxy());
    QuickRegistryFileSync.syncFileToProxyByPath(a_registryPath, getCurrentServerProxyId(), false);
  }

  @Override
  public void registrySetTree(String a_path, Element a_tree) throws PssInternalException
  {
    logStatus();
    QuickRegistry.setTree(a_path, a_tree, m_server.getProxy());
    QuickRegistryFileSync.syncFileToProxyByPath(a_path, a_tree, getCurrentServerProxyId(), false);
  }

  @Override
  public void registrySetTreePartial(String a_path, Element a_tree) throws PssInternalException
  {
    logStatus();
    QuickRegistry.setTreePartial(a_path, a_tree, m_server.getProxy());
    QuickRegistryFileSync.syncFileToProxyByPath(a_path, a_tree, getCurrentServerProxyId(), false);
  }

  @Override
  public void registryCreateDir(String a_registryPath) throws PssInternalException
  {
    logStatus();
    QuickRegistry.createDir(a_registryPath, m_server.getProxy());
    QuickRegistryFileSync.syncFileToProxyByPath(a_registryPath, getCurrentServerProxyId(), false);
  }

  @Override
  public void registryDelete(String a_registryPath, boolean a_ignoreIfMissing) throws PssInternalException
  {
    logStatus();
    // The registry file is resolved before the entry is deleted and then passed to the sync step
    // along with the path.
    String registryFilePath = QuickRegistryFileSync.getRegistryFileFromPath(a_registryPath, getCurrentServerProxyId());
    QuickRegistry.delete(a_registryPath, a_ignoreIfMissing, m_server.getProxy());
    QuickRegistryFileSync.syncDeleteFileByPathAndFilePath(a_registryPath, registryFilePath, getCurrentServerProxyId(), false);
  }

  /**
   * Loads defaults from the given file and writes them under a_parent in the current proxy's
   * registry, with no separate file sync step here.
   */
  @Override
  public void registryApplyDefaultFile(String a_file, String a_parent) throws PssInternalException
  {
    logStatus();
    RegistryDefaultFile defaultFile = new RegistryDefaultFile(a_file);
    defaultFile.setToRegistry(a_parent, m_server.getProxy());
  }

  @Override
  public void logMessage(String a_message) throws PssInternalException
  {
    logStatus();
    // Each message becomes one line prefixed with a text timestamp.
    a_message = new EnhancedTime().getTimeForTextMessage() + " " + a_message + "\n";
    m_logMessages.append(a_message);
  }

  /**
   * Skips logStatus. Lists extracted files per server, then the collected messages, each block
   * followed by a blank line. Returns null rather than an empty string when neither exists.
   */
  public String getAddtionalForLog() throws PssInternalException
  {
    StringBuilder builder = new StringBuilder();
    if (m_extractedFiles.size() > 0)
    {
      builder.append("extracted files:\n");
      for (DbServer dbServer : m_extractedFiles.keySet())
      {
        builder.append("on server " + dbServer.getName() + ":\n");
        ExtractedFiles files = m_extractedFiles.get(dbServer);
        builder.append(files.getAddtionalForLog());
        builder.append("\n\n");
      }
    }
    String log = m_logMessages.toString();
    if (log.length() > 0)
    {
      builder.append(log);
      builder.append("\n\n");
    }
    String result = builder.toString();
    if (result.length() == 0)
    {
      return null;
    }
    return result;
  }

  /**
   * A missing installation gives an empty list, not an error. Otherwise the list holds one wrapper
   * per instance linked to the installation.
   */
  @Override
  public List<InterfaceUpdateInstance> getInstallationInstances(String a_productCode, String a_installationCode) throws PssInternalException
  {
    logStatus();
    LinkedList<InterfaceUpdateInstance> instances = new LinkedList<>();
    DbInstallation dbInstallation = getDbInstallation(a_productCode, a_installationCode, false);
    if (dbInstallation != null)
    {
      for (DbInstanceInstallation dbInstanceInstallation : dbInstallation.getInstallationInstances(false))
      {
        instances.add(new UpdateInstance(dbInstanceInstallation.getInstance()));
      }
    }
    return instances;
  }

  @Override
  public List<InterfaceUpdateInstance> getInstancesOnCurrentServer(String a_technology) throws PssInternalException
  {
    logStatus();
    TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(a_technology);
    LinkedList<InterfaceUpdateInstance> instances = new LinkedList<>();
    for (DbInstance dbInstance : DbInstances.loadByServer(m_server, false).filterByTechnology(technologyCode))
    {
      instances.add(new UpdateInstance(dbInstance));
    }
    return instances;
  }

  @Override
  public List<InterfaceUpdateInstance> getInstancesOnCurrentNodeServers(String a_technology) throws PssInternalException
  {
    logStatus();
    TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(a_technology);
    LinkedList<InterfaceUpdateInstance> instances = new LinkedList<>();
    // Collects instances of the technology on every server of the current proxy.
    for (DbInstance dbInstance : DbInstances.loadByTechnology(m_server.getProxy(), technologyCode, false))
    {
      instances.add(new UpdateInstance(dbInstance));
    }
    return instances;
  }

  @Override
  public List<InterfaceUpdateInstance> getInstancesUnmonitoredOnCurrentNode(String a_technology) throws PssInternalException
  {
    logStatus();
    TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(a_technology);
    LinkedList<InterfaceUpdateInstance> instances = new LinkedList<>();
    // Loads instances including unmonitored ones and keeps only those not monitored.
    for (DbInstance dbInstance : DbInstances.loadByTechnology(m_server.getProxy(), technologyCode, true))
    {
      if (dbInstance.getMonitored())
      {
        continue;
      }
      instances.add(new UpdateInstance(dbInstance));
    }
    return instances;
  }

  /**
   * Builds a path on the machine running this code, not on the target server. For example, id X
   * gives ./products/i3fp/update/commit/<update id>/<server name>_<server id>/X.
   */
  private String getCommitPointFile(String a_id) throws PssInternalException
  {
    return "./products/i3fp/update/commit/" + m_update.getId() +
        "/" + m_server.getName() + "_" + m_server.getId() + "/" + a_id;
  }

  @Override
  public void commitCreateForCurrentServer(String a_id) throws PssInternalException
  {
    logStatus();
    // The commit point is a file holding its creation time; commitCheckOnCurrentServer only tests
    // whether the file exists.
    new EnhancedFile(getCommitPointFile(a_id)).createWithData(new EnhancedTime().getTimeForTextMessage());
  }

  @Override
  public boolean commitCheckOnCurrentServer(String a_id) throws PssInternalException
  {
    logStatus();
    if (new File(getCommitPointFile(a_id)).exists())
    {
      return true;
    }
    return false;
  }

  @Override
  public void commitCleanAllForCurrentServer() throws PssInternalException
  {
    logStatus();
    // Deletes the folder formed from the string forms of the update and the server under the local
    // commit directory.
    new LocalFilesUtility().deleteFileRecursive(
        "./products/i3fp/update/commit/" + m_update + "/" + m_server);
  }

  @Override
  public void guiUpdateDescription(UiMessage a_uiMessage) throws PssInternalException
  {
    logStatus();
    GuiApiProgress.updateProgressMessage(m_guiApiWrapper, a_uiMessage);
  }

  /**
   * Backup archives are named "<update>_<id>.zip". The existence check and the delete look for
   * them under ./infra/rollback/ on the server.
   */
  private String getBackupFile(String a_id)
  {
    return m_update + "_" + a_id + ".zip";
  }

  @Override
  public void backupCreateOnCurrentServer(String a_id, boolean a_override, String... a_files) throws PssInternalException
  {
    logStatus();
    String backupFile = getBackupFile(a_id);
    FilesHandler files = new FilesHandler(m_server);
    // Without override, an existing archive is kept, so the first backup taken for an id survives
    // repeated calls.
    if (!a_override)
    {
      if (files.fileExists("./infra/rollback/" + backupFile))
      {
        return;
      }
    }
    new FilesHandler(m_server).backupFiles(backupFile, a_files);
  }

  @Override
  public void backupDeleteOnCurrentServer(String a_id) throws PssInternalException
  {
    logStatus();

    FilesHandler files = new FilesHandler(m_server);
    files.deleteFile("./infra/rollback/" + getBackupFile(a_id));
  }

  @Override
  public void backupRestoreOnCurrentServer(String a_id) throws PssInternalException
  {
    logStatus();

    FilesHandler files = new FilesHandler(m_server);
    files.restoreFromBackup(getBackupFile(a_id));
  }

  /**
   * Loads the given update and reports it installed when the current server no longer requires it.
   */
  @Override
  public boolean isUpdateSuccessfullyInstalledOnCurrentServer(String a_updateId) throws PssInternalException
  {
    logStatus();
    UpdateId id = new UpdateId(a_updateId);
    Update update = UpdateLoader.loadUpdate(id);
    return !update.isServerRequireInstall(m_server, true);
  }

  @Override
  public void updateClassesInJarOnCurrentServer(String a_fileUnderJar, String a_classes) throws PssInternalException
  {
    logStatus();
    new FilesHandler(m_server).updateClassInJar(a_fileUnderJar, a_classes);
  }

  /**
   * Restarts through a script and judges the outcome from an indication file. The agent must be up
   * first. A stale indication file is deleted so the wait cannot end early on a previous run's
   * result. Content starting with "0" means success; any other content is read as a resource
   * message and thrown.
   */
  @Override
  public void restartBaOnCurrentServer(
      String a_stdin, String a_updateId, String a_sequence, long a_timeoutInMillis,
      String a_indicationFile) throws PssInternalException
  {
    logStatus();

    new CommunicationVerifier().verifyAgentUp("/server_id/" + m_server.getId());

    // The indication path uses the server's separator: backslashes on Windows and forward slashes
    // elsewhere.
    if (m_server.getOsFlavor() instanceof OsFlavorWindows)
    {
      a_indicationFile = new EnhancedString(a_indicationFile).replaceAll("/", "\\");
    }
    else
    {
      a_indicationFile = replaceSlashToUnix(a_indicationFile);
    }

    FilesHandler files = new FilesHandler(m_server);
    if (files.fileExists(a_indicationFile))
    {
      files.deleteFile(a_indicationFile);
    }

    UiMessage message = new UiMessage(21347, "restarting");
    message.setParameter("sequence", a_sequence);
    GuiApiProgress.updateProgressMessage(m_guiApiWrapper, message);

    runRestartScript(a_updateId, a_sequence, a_stdin);
    waitForRestartScript(a_timeoutInMillis, a_indicationFile);

    String data = files.getFileContent(a_indicationFile);
    if (!data.startsWith("0"))
    {
      ScriptInputStreamFilter streamFilter = new ScriptInputStreamFilter(new EnhancedString(data).getInputStream());
      ResourceStream resourceStream = new ResourceStream(streamFilter);
      UiMessage error = resourceStream.readResource();
      throw new InfraException(error);
    }
  }

  /**
   * A zero timeout is replaced by the "wait-for-listener-timeout" setting, and relay servers get
   * 15000 ms more: 60000 becomes 75000. Each pass sleeps one second, waits for the listener with
   * the remaining time and checks for the file. A failed pass is remembered and the loop goes on.
   * At least one pass always runs.
   */
  private void waitForRestartScript(long a_timeoutInMillis, String a_indicationFile) throws PssInternalException
  {
    Exception originalError;
    if (a_timeoutInMillis == 0)
    {
      a_timeoutInMillis = SetupRegistrySettings.getInstance().getSettingLong("wait-for-listener-timeout");
    }
    if (m_server.getRelay())
    {
      a_timeoutInMillis += 15 * 1000;
    }
    long endTime = System.currentTimeMillis() + a_timeoutInMillis;
    do
    {
      originalError = null;
      try
      {
        EnhancedTime.sleep(1000);
        long remainingTimeout = endTime - System.currentTimeMillis();
        new ListenerStartupWait(m_server, true, m_guiApiWrapper, false).waitForStartup(remainingTimeout, false);
        if (new FilesHandler(m_server).fileExists(a_indicationFile))
        {
          return;
        }
      }
      catch (Exception e)
      {
        originalError = e;
      }
    }
    while (System.currentTimeMillis() <= endTime);

    // Only the last pass's error is kept as the cause, since each pass starts by clearing it.
    // Timeout error 11376 names the server either way.
    InfraException e;
    if (originalError == null)
    {
      e = new InfraException(null, "timeout waiting for script");
    }
    else
    {
      e = new InfraException(originalError, "timeout waiting for script");
    }
    e.setErrorNumber(11376);
    e.setParameter("server", m_server.getName());
    throw e;
  }

  /**
   * Sends the update id, the sequence and the stdin as three lines to the in-patch-script service.
   * Any send or read error is logged at fine and ignored, leaving the outcome to
   * waitForRestartScript.
   */
  private void runRestartScript(String a_updateId, String a_sequence, String a_stdin) throws PssInternalException
  {
    String input = a_updateId + "\n" + a_sequence + "\n" + a_stdin;
    ClientData data = new ClientData(new EnhancedString(input).getInputStream());
    ClientRequestor requestor = new ClientRequestor("in-patch-script", "/server_id/" + m_server.getId());

    String result;
    try
    {
      data = requestor.sendAndReceive(data);
      result = new EnhancedInputStream(data.getReturnedInputStream()).loadToString();
    }
    catch (Exception e)
    {
      UpdateLogger.fine("ignoring error", e);
      return;
    }

    checkRestartScriptResult(new EnhancedString(result).getInputStream());
  }

  /**
   * Reads filtered lines until one equals "FAIL". The rest of the stream is then read as a
   * resource message and thrown. Reaching the end with no "FAIL" returns normally.
   */
  private void checkRestartScriptResult(InputStream a_result) throws PssInternalException
  {
    ScriptInputStreamFilter filter = new ScriptInputStreamFilter(a_result);
    String line = null;
    do
    {
      line = filter.readLine();
      if (line == null)
      {
        return;
      }
    }
    while (!line.equals("FAIL"));

    UiMessage uiMessage = new ResourceStream(filter).readResource();
    throw new InfraException(uiMessage);
  }

  @Override
  public void updateSyncFiles() throws PssInternalException
  {
    logStatus();
    SyncFilesHandler.handleSyncFiles();
  }

  @Override
  public long diskSpaceStandard() throws PssInternalException
  {
    logStatus();
    // Asks the manifest's package list for the standard disk space needed on the current server.
    return m_update.getManifest().getPackages().getDiskSpaceStandard(m_server);
  }

  @Override
  public void serviceUpdateInit(String a_fileNameOnUnixPath, String a_packageName, String a_anotherFileNameToSearch, String a_classPathPostfix) throws PssInternalException
  {
    serviceUpdateInit(a_fileNameOnUnixPath, a_packageName, a_anotherFileNameToSearch, a_classPathPostfix, false);
  }

  @Override
  public void serviceUpdateInit(String a_fileNameOnUnixPath, String a_packageName,
      String a_anotherFileNameToSearch, String a_classPathPostfix, boolean a_copyServiceOnWindows) throws PssInternalException
  {
    logStatus();
    serviceUpdateInit(m_server, m_update.getId(), a_fileNameOnUnixPath, a_packageName, a_anotherFileNameToSearch,
        a_classPathPostfix);

    // The service copy runs only when requested and the current server is Windows.
    if (!a_copyServiceOnWindows || !m_server.getOsFlavor().equals(FactoryOsFlavor.WINDOWS))
    {
      return;
    }

    // Everything before the last "_init.xml", matched without regard to case, becomes the script's
    // stdin: "svc/run_INIT.xml" gives "svc/run". A name without that suffix makes substring throw.
    String stdinForScript = a_fileNameOnUnixPath.substring(0, EnhancedString.lower(a_fileNameOnUnixPath).lastIndexOf("_init.xml"));

    // Installation FP is used when present on this server, otherwise INBA.
    String installationCode = "FP";
    if (!isInstallationOnCurrentServer("IN", installationCode))
    {
      installationCode = "INBA";
    }

    runExistingScriptOnCurrentServerSetupApi("in-service-copy", stdinForScript, stdinForScript,
        "IN", installationCode, 0);
  }

  /**
   * Merges a new service init file into the server's current one. The init file's folder is
   * pulled, and the file from before this update is kept as a ".prev<update id>" copy. The new
   * version is extracted from the package and UpdateServiceInit combines the two. The folder is
   * then pushed back and the local copy removed.
   */
  public static void serviceUpdateInit(DbServer a_server, UpdateId a_updateId, String a_fileNameOnUnixPath, String a_packageName,
      String a_anotherFileNameToSearch, String a_classPathPostfix) throws PssInternalException
  {
    a_fileNameOnUnixPath = replaceSlashToUnix(a_fileNameOnUnixPath);
    RemoteFolder remoteFolder = new RemoteFolder(a_server, new EnhancedFile(a_fileNameOnUnixPath).getDirectory());

    String prevPostfix = ".prev" + a_updateId;

    String localTempFolder = getServiceInitFiles(a_fileNameOnUnixPath, remoteFolder, prevPostfix);

    File packageFile = DistributionSource.getInstance().getFile(a_server.getProxy(), a_packageName, null, true);
    new EnhancedZipFile(packageFile.getPath()).extractFile(a_fileNameOnUnixPath, localTempFolder);
    new UpdateServiceInit(localTempFolder +
        a_fileNameOnUnixPath + prevPostfix,
        localTempFolder + a_fileNameOnUnixPath, a_anotherFileNameToSearch, a_classPathPostfix).update();
    remoteFolder.pushToServer(a_server, true);
    remoteFolder.deleteLocalFolder();
  }

  private static String getServiceInitFiles(String a_fileNameOnUnixPath, RemoteFolder a_remoteFolder,
      String a_prevPostfix) throws PssInternalException
  {
    String serviceInitFile = new EnhancedFile(a_fileNameOnUnixPath).getFileWithoutFolder();
    // The regular expression pulls only the init file and its ".prev" copy for this update.
    String fileMatcher = ".*" + serviceInitFile + "$|.*" + serviceInitFile + a_prevPostfix + "$";
    a_remoteFolder.setMatcher(fileMatcher);

    // A missing init file on the server stops the update with an error naming the file. An
    // existing ".prev" copy is left untouched, so a rerun still merges against the file from
    // before the first run.
    String localTempFolder = a_remoteFolder.pull() + "/";
    String initFile = localTempFolder + a_fileNameOnUnixPath;
    if (!new File(initFile).exists())
    {
      throw new InfraException(null, "file not found " + initFile +
          ". Make sure file " + serviceInitFile + " exists");
    }
    String initFilePrev = localTempFolder + a_fileNameOnUnixPath + a_prevPostfix;
    if (!new File(initFilePrev).exists())
    {
      new LocalFilesUtility().copyFile(initFile, initFilePrev);
    }
    // The local current file is removed so that the extraction from the package writes a fresh
    // copy in its place.
    new File(localTempFolder + a_fileNameOnUnixPath).delete();
    return localTempFolder;
  }

  @Override
  public int getCurrentServerProxyId() throws PssInternalException
  {
    logStatus();
    return m_server.getProxy().getId();
  }

  @Override
  public int getCurrentServerId() throws PssInternalException
  {
    logStatus();
    return m_server.getId();
  }

  @Override
  public boolean isFileExistOnCurrentServer(String a_file) throws PssInternalException
  {
    logStatus();
    FilesHandler files = new FilesHandler(m_server);
    return files.fileExists(a_file);
  }

  /**
   * Creates the Java wrapper on the server, then runs it as another update's script with prefix
   * "UpdateJavaWrapper" and sequence "01".
   */
  @Override
  public List<String> runJavaScriptOnCurrentServer(String a_mainClass, String a_addClassPath, String[] a_arguments,
      String[] a_jvmArgs, String a_stdin, String a_secretStdin, String a_productCode, String a_installationCode, int a_timeoutInMilliseconds) throws PssInternalException
  {
    logStatus();

    UpdateJavaScript script = new UpdateJavaScript();
    script.create(m_server, a_mainClass, a_addClassPath, a_arguments, a_jvmArgs);
    return runAnotherUpdateScriptOnCurrentServerSetupApi("UpdateJavaWrapper", "01", a_stdin, a_secretStdin, a_productCode,
        a_installationCode, a_timeoutInMilliseconds);
  }

  /**
   * Returns null when no pw focal installation exists in the proxy. Otherwise it returns the pw
   * connection pool's type from the registry.
   */
  @Override
  public String getPwType() throws PssInternalException
  {
    logStatus();
    if (!RegisteredProductPw.TYPE_FOCAL.isInstalled(m_server.getProxy()))
    {
      return null;
    }
    String path = "/registry/connection-pools/jdbc/pools/pw/type";
    return QuickRegistry.getValue(path, m_server.getProxy());
  }

  @Override
  public String fileGetContentOnCurrentServer(String a_filePath) throws PssInternalException
  {
    logStatus();
    FilesHandler files = new FilesHandler(m_server);
    a_filePath = replaceSlashToUnix(a_filePath);
    return files.getFileContent(a_filePath);
  }

  @Override
  public String fileGetContentOnServer(String a_serverName, String a_filePath) throws PssInternalException
  {
    logStatus();
    DbServer server = DbServer.loadByProxyAndName(m_server.getProxy(), a_serverName, false, true);
    FilesHandler files = new FilesHandler(server);
    a_filePath = replaceSlashToUnix(a_filePath);
    return files.getFileContent(a_filePath);
  }

  /**
   * Turns every backslash into a forward slash: "a\b\c" becomes "a/b/c".
   */
  private static String replaceSlashToUnix(String a_file)
  {
    a_file = new EnhancedString(a_file).replaceAll("\\", "/");
    return a_file;
  }

}

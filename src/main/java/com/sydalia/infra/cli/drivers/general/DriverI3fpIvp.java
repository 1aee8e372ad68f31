/*
 * Verifies an installation by checking registry XML files and the infra database, and reports each
 * problem as two messages: a detailed one for the log and a general one for the user. The registry
 * walk reports files that fail to parse, files whose root element name differs from the file name,
 * and password elements that still carry the deprecated encryption prefix. The database checks
 * look for broken foreign keys, then for rules the schema does not enforce. runTests does one pass
 * with the main-thread flag off, and on the main server a second pass with it on, which switches
 * table prefixes and adds keys. doWork prints the user messages and then throws with the log text.
 */
package com.sydalia.infra.cli.drivers.general;

import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.cli.drivers.encrypt.DriverEncryptUpdate;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbClusters;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallations;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbUpdate;
import com.sydalia.infra.db.DbUpdateRequired;
import com.sydalia.infra.db.DbUpdates;
import com.sydalia.infra.db.DbUpdatesRequired;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessages;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.HashMap;

import org.jdom.Element;

public class DriverI3fpIvp extends ScriptDriver {

   // argument names
   private static final String PRINT_FAIL = "printfail";

   // all the error messages
   private UiMessages m_errorsToUser = new UiMessages();
   /**
    * Detailed findings for the log; if it ends non-empty, doWork throws an InfraException carrying
    * its text.
    */
   private UiMessages m_errorsToLog = new UiMessages();

   // predefined messages
   private static final String POOL_NAME_PARAMETER = "pool-name";
   private static final String SERVER_NAME_PARAMETER = "server-name";
   private static final String INSTALLATION_NAME_PARAMETER = "installation-name";
   private static final String INSTANCE_NAME_PARAMETER = "instance-name";

   protected boolean isPermissionsCheckRequired() {
      return false;
   }

   protected boolean isAuthenticationRequired() {
      return false;
   }

   protected boolean isPreviousVersionAllowed() throws PssInternalException {
      return true;
   }

   /**
    * The user messages are printed before the exception is thrown, so they reach stdout even
    * though the run fails.
    */
   public void doWork() throws PssInternalException {
      runTests();
      if (m_errorsToUser.size() > 0) {
         // The printfail argument defaults to true, so "+FAIL" appears above the messages unless
         // the caller passes false.
         if (getArguments().getArgumentAsBooleanWithDefault(PRINT_FAIL, true))
            System.out.println("+FAIL");
         m_errorsToUser.print(System.out);
      }
      // Every finding goes through printMessage, which adds to both lists, so any run that
      // reported a problem also ends here.
      if (m_errorsToLog.size() > 0)
         throw new InfraException(null, "errors found" + "\n" + m_errorsToLog.getText(UiLanguage.DEFAULT, false));
   }

   /**
    * printfail is registered before the base class adds its own arguments.
    */
   protected void addValidArguments() throws PssInternalException {
      getArguments().addValidArgument(PRINT_FAIL);
      super.addValidArguments();
   }

   /**
    * @param detailedMessage
    *           error message to log
    * @param messageToGui
    *           error message to user
    * @throws PssInternalException
    */
   private void printMessage(UiMessage detailedMessage, UiMessage messageToGui) throws PssInternalException {
      // addIfNotExist skips a message when the list already holds an equal one, so repeated
      // findings need not multiply entries.
      m_errorsToLog.addIfNotExist(detailedMessage);
      m_errorsToUser.addIfNotExist(messageToGui);
   }

   /**
    * this is the main method of this class. make a sequence of all the other
    * methods here.
    * 
    * @throws PssInternalException
    */
   private void runTests() throws PssInternalException {
      // The first pass runs with the flag off, so CheckForeignKey uses the PS_ prefix and skips
      // the main-only keys.
      MainThread.setMainThread(false);
      checkRegistry("./products/i3fp/registry");
      checkInfraDb();
      // Only the main server gets the second pass, with MN_ tables and the proxies registry; the
      // flag is left true afterwards.
      if (MainInformation.isMainServer()) {
         MainThread.setMainThread(true);
         checkRegistry("./products/i3fp/main/registry_proxies");
         checkInfraDb();
      }
   }

   /**
    * Run over all registry files and check them
    * 
    * @throws PssInternalException
    */
   private void checkRegistry(String fileName) throws PssInternalException {
      // A directory is walked depth-first by building child paths with "/" and recursing, so
      // nested folders are checked at any depth.
      File file = new File(fileName);
      if (file.isDirectory()) {
         String[] files = file.list();
         for (int i = 0; i < files.length; i++) {
            String fullName = fileName + "/" + files[i];
            checkRegistry(fullName);
         }
         // The return keeps a directory path from also being treated as a file.
         return;
      }
      // Anything that is not a directory and is not XML is ignored without a message.
      EnhancedFile enhancedFile = new EnhancedFile(fileName);
      if (enhancedFile.isXml())
         checkRegistryFile(fileName, enhancedFile);
   }

   /**
    * @param fileName
    *           Registry file
    * @param enhancedFile
    * @throws PssInternalException
    */
   public void checkRegistryFile(String fileName, EnhancedFile enhancedFile) throws PssInternalException {
      // A file that cannot be parsed is reported as corrupted and the return skips its name and
      // encryption checks.
      Element current;
      try {
         XmlBuilder builder = new XmlBuilder(fileName);
         current = builder.getRoot();
      }
      catch (PssInternalException e) {
         printRegistryCorruptedMessage(fileName);
         return;
      }
      // Example: ".../registry/proxies.xml" gives "proxies.xml", then "proxies", so the root
      // element must be named "proxies".
      String fileNameWithoutSuffix = enhancedFile.getFileWithoutFolder();
      fileNameWithoutSuffix = fileNameWithoutSuffix.substring(0, fileNameWithoutSuffix.lastIndexOf(".xml"));
      // A name mismatch is reported, but the encryption scan below still runs on the parsed tree.
      if (!current.getName().equals(fileNameWithoutSuffix))
         printRegistryCorruptedMessage(fileName);
      checkRegistryEncryption(fileName, current);
   }

   /**
    * Find encrypted passwords, which use the deprecated encryption algorithm.
    */
   private void checkRegistryEncryption(String fileName, Element current) throws PssInternalException {
      // The element tree is scanned recursively, so a password at any depth is checked.
      if (DriverEncryptUpdate.isPassword(current)) {
         String text = current.getText();
         // Only the text prefix decides; any password element whose text starts this way adds a
         // finding tagged with the file name.
         if (text.startsWith("_EncryptI3_A_")) {
            UiMessage detailedMessage = new UiMessage(11337, "deprecated encryption");
            detailedMessage.setParameter("file", fileName);
            UiMessage uiMessage = new UiMessage(11338, "deprecated encryption");
            printMessage(detailedMessage, uiMessage);
         }
      }
      // Each child is visited, so the whole tree is walked from the root down.
      for (Element child : XmlUtility.getChildren(current))
         checkRegistryEncryption(fileName, child);
   }

   /**
    * @param fileName
    *           of the corrupted registry file
    * @throws PssInternalException
    */
   private void printRegistryCorruptedMessage(String fileName) throws PssInternalException {
      // The detailed message names the file; the general one shown to the user carries no file
      // parameter.
      UiMessage detailedMessage = new UiMessage(11530,
            "registry file corrupted detailed");
      detailedMessage.setParameter("file", fileName);
      UiMessage messageToGui = new UiMessage(11576,
            "registry file corrupted general");
      printMessage(detailedMessage, messageToGui);
   }

   /**
    * Run a battery of tests to check the infra database.
    * 
    * @throws PssInternalException
    */
   private void checkInfraDb() throws PssInternalException {
      // Foreign keys are checked before the object-level rules, and both run on each pass of
      // runTests.
      checkForeignKeys();
      checkDataIntegrity();
   }

   /**
    * check data that is not enforced by the database... This function is
    * actually all the checks that are interesting for the ivp... its a good
    * place to add checks of your own!
    * 
    * @throws PssInternalException
    */
   private void checkDataIntegrity() throws PssInternalException {
      // Each check reads the database on its own and adds findings independently, so the order
      // affects only the order of messages.
      checkInstancesDataIntegrity();
      checkInstallationDataIntegrity();
      checkUpdatesIntegrity();
      checkUpdatesRequiredIntegrity();
      checkClusterAppTiersIntegrity();
   }

   private void checkClusterAppTiersIntegrity() throws PssInternalException {
      // For each cluster, the union of its instances' app tiers is built first and then each
      // instance is compared against it.
      DbClusters dbClusters = DbClusters.loadAll();
      for (DbCluster dbCluster : dbClusters) {
         DbAppTiers clusterAppTiers = getClusterAppTiers(dbCluster);
         checkClusterAppTiers(dbCluster, clusterAppTiers);
      }
   }

   /**
    * Example: instances A with {t1} and B with {t1, t2} give a cluster set {t1, t2}; A is reported
    * as missing t2, and B is not reported.
    */
   private void checkClusterAppTiers(DbCluster dbCluster, DbAppTiers clusterAppTiers) throws PssInternalException {
      for (DbInstance dbInstance : dbCluster.getInstances(true)) {
         DbAppTiers instanceAppTiers = dbInstance.getAppTiers().getApptiers();
         // A fresh collection is filled from the cluster set so that removeAll does not shrink the
         // set used for the next instance.
         DbAppTiers requiredAppTiers = new DbAppTiers();
         requiredAppTiers.addAll(clusterAppTiers);
         requiredAppTiers.removeAll(instanceAppTiers);
         // An empty remainder means the instance already links to every app tier used in the
         // cluster.
         if (requiredAppTiers.size() == 0)
            continue;
         UiMessage message = new UiMessage(11578,
               "missing instance-apptier connection for the cluster");
         message.setParameter(INSTANCE_NAME_PARAMETER, dbInstance.getName());
         message.setParameter("cluster-name", dbCluster.getName());
         message.setParameter(POOL_NAME_PARAMETER, I3DbQuery.getPoolName());
         printMessage(message, getIntegrityError());
      }
   }

   /**
    * Collects the app tiers of all instances in the cluster, passing true to getInstances, the
    * same flag checkClusterAppTiers uses.
    */
   private DbAppTiers getClusterAppTiers(DbCluster dbCluster) throws PssInternalException {
      DbAppTiers appTiers = new DbAppTiers();
      // addIfNotExist keeps the union free of duplicates when several instances share a tier.
      for (DbInstance dbInstance : dbCluster.getInstances(true))
         appTiers.addIfNotExist(dbInstance.getAppTiers().getApptiers());
      return appTiers;
   }

   /**
    * Each required update whose server is not monitored is reported with message 11550;
    * update-type sets it apart from the plain update check.
    */
   private void checkUpdatesRequiredIntegrity() throws PssInternalException {
      DbUpdatesRequired dbUpdates = DbUpdatesRequired.loadAll();
      for (DbUpdateRequired dbUpdate : dbUpdates) {
         // Updates on monitored servers pass; only those tied to unmonitored servers are flagged.
         if (dbUpdate.getServer().getMonitored())
            continue;
         UiMessage message = new UiMessage(11550);
         message.setParameter("update-name", dbUpdate.getNiceDescription());
         message.setParameter("update-type", "Update required");
         message.setParameter(SERVER_NAME_PARAMETER, dbUpdate.getServer().getNiceDescription());
         message.setParameter(POOL_NAME_PARAMETER, I3DbQuery.getPoolName());
         printMessage(message, getIntegrityError());
      }
   }

   /**
    * Same rule as the required-updates check, applied to DbUpdates with update-type "Update".
    */
   private void checkUpdatesIntegrity() throws PssInternalException {
      DbUpdates dbUpdates = DbUpdates.loadAll();
      for (DbUpdate dbUpdate : dbUpdates) {
         if (dbUpdate.getServer().getMonitored())
            continue;
         UiMessage message = new UiMessage(11550);
         message.setParameter("update-name", dbUpdate.getNiceDescription());
         message.setParameter("update-type", "Update");
         message.setParameter(SERVER_NAME_PARAMETER, dbUpdate.getServer().getNiceDescription());
         message.setParameter(POOL_NAME_PARAMETER, I3DbQuery.getPoolName());
         printMessage(message, getIntegrityError());
      }
   }

   /**
    * A new general message is built on every call and goes with each integrity finding.
    */
   private UiMessage getIntegrityError() {
      return new UiMessage(11577, "INFRA DB integrity general");
   }

   /**
    * Each installation gets two independent checks, so one installation can produce both messages.
    */
   private void checkInstallationDataIntegrity() throws PssInternalException {
      DbInstallations dbInstallations = DbInstallations.loadAll(false);
      for (DbInstallation dbInstallation : dbInstallations) {
         // This check does not continue the loop, so the instance-connection check below still
         // runs for an unmonitored server.
         if (!dbInstallation.getServer().getMonitored()) {
            UiMessage message = new UiMessage(11539);
            message.setParameter(INSTALLATION_NAME_PARAMETER, dbInstallation.getNiceDescription());
            message.setParameter(SERVER_NAME_PARAMETER, dbInstallation.getServer().getNiceDescription());
            message.setParameter(POOL_NAME_PARAMETER, I3DbQuery.getPoolName());
            printMessage(message, getIntegrityError());
         }
         // Only installation types marked as always connected to an instance must have an instance
         // connection.
         if (!dbInstallation.getType().getInstallationCode().isAlwaysConnectedToInstance())
            continue;
         // Any connection row, even a single one, is enough to pass.
         if (DbInstanceInstallations.loadByInstallation(dbInstallation, false).size() != 0)
            continue;
         UiMessage message = new UiMessage(11538);
         message.setParameter(INSTALLATION_NAME_PARAMETER, dbInstallation.getNiceDescription());
         message.setParameter(POOL_NAME_PARAMETER, I3DbQuery.getPoolName());
         printMessage(message, getIntegrityError());
      }
   }

   /**
    * Check that every instance is connected to a server, is connected to an
    * installation and is connected to an apptier.
    * 
    * @throws PssInternalException
    */
   private void checkInstancesDataIntegrity() throws PssInternalException {
      // Instances are loaded across all proxies, and each one goes through the server,
      // installation and app tier checks in turn.
      DbInstances dbInstances = DbInstances.loadAllOnAllProxies(false);
      for (DbInstance dbInstance : dbInstances) {
         checkInstanceDataIntegrityServer(dbInstance);
         checkInstanceDataIntegrityInstallations(dbInstance);
         checkInstanceDataIntegrityApptiers(dbInstance);
      }
   }

   /**
    * check that the server for this instance is monitored.
    * 
    * @param dbInstance
    * @throws PssInternalException
    */
   private void checkInstanceDataIntegrityServer(DbInstance dbInstance) throws PssInternalException {
      // The instance is reported when its server is not monitored; the pool name is added so the
      // finding can be traced to a database pool.
      if (!dbInstance.getServer().getMonitored()) {
         UiMessage message = new UiMessage(11549);
         message.setParameter(INSTANCE_NAME_PARAMETER, dbInstance.getNiceDescription());
         message.setParameter(SERVER_NAME_PARAMETER, dbInstance.getServer().getNiceDescription());
         message.setParameter(POOL_NAME_PARAMETER, I3DbQuery.getPoolName());
         printMessage(message, getIntegrityError());
      }
   }

   /**
    * Check that every instance is connected to at least one apptier.
    * 
    * @param dbInstance
    * @throws PssInternalException
    */
   private void checkInstanceDataIntegrityApptiers(DbInstance dbInstance) throws PssInternalException {
      // Any app tier link at all is enough; the number of links is not checked further.
      if (dbInstance.getAppTiers().size() > 0)
         return;
      UiMessage message = new UiMessage(11552, "not connected to apptier");
      message.setParameter(INSTANCE_NAME_PARAMETER, dbInstance.getNiceDescription());
      message.setParameter(POOL_NAME_PARAMETER, I3DbQuery.getPoolName());
      printMessage(message, getIntegrityError());
   }

   /**
    * Check that an instance is connected to at least one installation other
    * than focal point.
    * 
    * @param dbInstance
    * @throws PssInternalException
    */
   private void checkInstanceDataIntegrityInstallations(DbInstance dbInstance) throws PssInternalException {
      // The loop returns at the first installation whose type is not FOCAL; for example, an
      // instance with only a FOCAL installation, or none at all, falls through to the message.
      for (DbInstallation dbInstallation : dbInstance.getInstanceInstallations(false).getInstallations()) {
         if (!InstallationCode.FOCAL.equals(dbInstallation.getType().getCode()))
            return; // if any installation other than focalpoint, we are ok :)
      }
      // if we got here, then the instance is connected to no installation
      // other than focalpoint.
      UiMessage message = new UiMessage(11537, "not connected to installation");
      message.setParameter(INSTANCE_NAME_PARAMETER, dbInstance.getNiceDescription());
      message.setParameter(POOL_NAME_PARAMETER, I3DbQuery.getPoolName());
      printMessage(message, getIntegrityError());
   }

   /**
    * Check that there are no broken foreign keys in the database.
    * 
    * @throws PssInternalException
    */
   private void checkForeignKeys() throws PssInternalException {
      /** INCE_INSTANCE * */
      CheckForeignKey("INCE_INSTANCE", "INCE_INSM_ID", "INCE_DELETED", "INCE_ID", "INSM_SERVER_MACHINE", "INSM_ID",
            "INSM_DELETED");
      /** INLL_INSTALLATION * */
      CheckForeignKey("INLL_INSTALLATION", "INLL_INSM_ID", "INLL_DELETED", "INLL_ID", "INSM_SERVER_MACHINE", "INSM_ID",
            "INSM_DELETED");
      /** INUI_UPDATE * */
      CheckForeignKey("INUI_UPDATE", "INUI_INSM_ID", "INUI_DELETED", "INUI_CODE", "INSM_SERVER_MACHINE", "INSM_ID",
            "INSM_DELETED");
      CheckForeignKey("INUI_UPDATE", "INUI_INSM_ID", "INUI_DELETED", "INUI_CODE", "INSM_SERVER_MACHINE", "INSM_ID",
            "INSM_DELETED");
      /** INIC_INST_CONNECTION * */
      CheckForeignKey("INIC_INST_CONNECTION", "INIC_INLL_ID", "INIC_DELETED", "INIC_INLL_ID", "INLL_INSTALLATION",
            "INLL_ID", "INLL_DELETED");
      // The same table is checked twice, once for each of its key columns, installation and
      // instance.
      CheckForeignKey("INIC_INST_CONNECTION", "INIC_INCE_ID", "INIC_DELETED", "INIC_INCE_ID", "INCE_INSTANCE",
            "INCE_ID", "INCE_DELETED");
      /** INII_INSTANCE_APPTIER * */
      CheckForeignKey("INII_INSTANCE_APPTIER", "INII_INCE_ID", "INII_DELETED", "INII_INCE_ID", "INCE_INSTANCE",
            "INCE_ID", "INCE_DELETED");
      // The second key of INII_INSTANCE_APPTIER points to the app tier table rather than the
      // instance table.
      CheckForeignKey("INII_INSTANCE_APPTIER", "INII_INAP_ID", "INII_DELETED", "INII_INAP_ID", "INAP_APP_TIER",
            "INAP_ID", "INAP_DELETED");
      /** INAP_APP_TIER * */
      CheckForeignKey("INAP_APP_TIER", "INAP_INEN_ID", "INAP_DELETED", "INAP_ID", "INEN_ENVIRONMENT", "INEN_ID",
            "INEN_DELETED");
      /** INID_INSTANCE_DEPENDENCY* */
      CheckForeignKey("INID_INSTANCE_DEPENDENCY", "INID_MAJOR_INCE_ID", "INID_DELETED", "INID_MAJOR_INCE_ID",
            "INCE_INSTANCE", "INCE_ID", "INCE_DELETED");
      // Both ends of a dependency are checked, the major and the minor instance.
      CheckForeignKey("INID_INSTANCE_DEPENDENCY", "INID_MINOR_INCE_ID", "INID_DELETED", "INID_MINOR_INCE_ID",
            "INCE_INSTANCE", "INCE_ID", "INCE_DELETED");
      /** INVD_SLA_AVL_DEFS* */
      CheckForeignKey("INVD_SLA_AVL_DEFS", "INVD_INCE_ID", "INVD_DELETED", "INVD_INCE_ID", "INCE_INSTANCE", "INCE_ID",
            "INCE_DELETED");
      /** INDR_DOWNTIME_RULES* */
      CheckForeignKey("INDR_DOWNTIME_RULES", "INDR_INCE_ID", "INDR_DELETED", "INDR_ID", "INCE_INSTANCE", "INCE_ID",
            "INCE_DELETED");
      /** INDC_DOWNTIME_CALENDAR* */
      CheckForeignKey("INDC_DOWNTIME_CALENDAR", "INDC_INCE_ID", "INDC_DELETED", "INDC_INDR_ID", "INCE_INSTANCE",
            "INCE_ID", "INCE_DELETED");
      /** INCS_CLUSTER_SERVER* */
      CheckForeignKey("INCS_CLUSTER_SERVER", "INCS_INCL_ID", "INCS_DELETED", "INCS_INCL_ID", "INCL_CLUSTER",
            "INCL_ID", "INCL_DELETED");
      // The cluster-server table is checked both against clusters and against server machines.
      CheckForeignKey("INCS_CLUSTER_SERVER", "INCS_INSM_ID", "INCS_DELETED", "INCS_INSM_ID", "INSM_SERVER_MACHINE",
            "INSM_ID", "INSM_DELETED");
      // These keys are checked only on the main-thread pass, that is, against MN_ tables on the
      // main server.
      if (MainThread.isMainThread()) {
         /** INIR_INSTALL_RECOMMEND* */
         CheckForeignKey("INIR_INSTALL_RECOMMEND", "INIR_SRC_INCE_ID", "INIR_DELETED", "INIR_SRC_INCE_ID",
               "INCE_INSTANCE", "INCE_ID", "INCE_DELETED");
         /** INSD_SPECIFIC_DEPENDENCY* */
         CheckForeignKey("INSD_SPECIFIC_DEPENDENCY", "INSD_FIRST_ID", "INSD_DELETED", "INSD_FIRST_ID",
               "INAI_ACTION_ITEM", "INAI_ID", "INAI_DELETED");
         // Both sides of a specific dependency must point to an existing action item.
         CheckForeignKey("INSD_SPECIFIC_DEPENDENCY", "INSD_SECOND_ID", "INSD_DELETED", "INSD_SECOND_ID",
               "INAI_ACTION_ITEM", "INAI_ID", "INAI_DELETED");
      }
   }

   /**
    * Check a specific foreign key in the database. This function is generic,
    * and doesn't contain any logic other than some wording.
    * 
    * @param table
    *           tableName
    * @param tableColumnKey
    *           which is a column with foreign key
    * @param tableColumnDeleted
    *           which indicate deleted (there is no check if the column really
    *           exists)
    * @param tableColumnId
    *           which is a column with unique id in the table.
    * @param keyTable
    *           which this key is pointing to.
    * @param keyIdColumn
    *           which is the column in the target table with the key value.
    * @param keyDeletedColumn
    *           which indicate target column is deleted (no check for existance)
    * @throws PssInternalException
    */
   private void CheckForeignKey(String table, String tableColumnKey, String tableColumnDeleted, String tableColumnId,
         String keyTable, String keyIdColumn, String keyDeletedColumn) throws PssInternalException {
      // The prefix follows the main-thread flag; for example, "INCE_INSTANCE" becomes
      // "PS_INCE_INSTANCE" on the first pass and "MN_INCE_INSTANCE" on the main pass.
      String prefix = "PS_";
      if (MainThread.isMainThread()) {
         prefix = "MN_";
      }
      // Both the checked table and the target table get the same prefix, so a key is only ever
      // compared within one set of tables.
      table = prefix + table;
      keyTable = prefix + keyTable;
      // The seven names go in as parameters of the predefined CheckForeignKey query loaded from
      // in_cli2_predefined_queries.xml.
      Parameters queryParameters = new Parameters();
      queryParameters.setParameter("table", table);
      queryParameters.setParameter("table_key_column", tableColumnKey);
      queryParameters.setParameter("table_deleted_column", tableColumnDeleted);
      queryParameters.setParameter("table_id_column", tableColumnId);
      queryParameters.setParameter("key_table", keyTable);
      queryParameters.setParameter("key_id_column", keyIdColumn);
      queryParameters.setParameter("key_deleted_column", keyDeletedColumn);
      I3DbResultSetQuery query = new I3DbResultSetQuery("CheckForeignKey", "in_cli2_predefined_queries.xml", queryParameters, null);
      // Rows are read one by one until getNext returns null, and the finally frees the query even
      // when a row check throws.
      try {
         HashMap<String, String> row;
         while ((row = query.getNext()) != null)
            CheckForeignKeyRow(table, keyTable, row);
      }
      finally {
         query.free();
      }
   }

   /**
    * Process a result from CheckForeignKey and print to log if there is
    * something wrong.
    * 
    * @param table
    * @param keyTable
    * @param row
    * @throws PssInternalException
    */
   private void CheckForeignKeyRow(String table, String keyTable, HashMap<String, String> row)
         throws PssInternalException {
      // A row counts as broken only when its KEY value is a database null; any other value returns
      // without a finding.
      String value = row.get("KEY");
      DbField field = new DbField(value);
      if (!field.isDbNull())
         return;
      UiMessage messageToGui = new UiMessage(11532, "INFRA DB corrupted general");
      UiMessage detailedMessage = new UiMessage(11531,
            "INFRA DB corrupted with details");
      // The detailed message records which pass found the row, the prefixed table and target
      // table, and the row's ID.
      detailedMessage.setParameter("main", MainThread.isMainThread());
      detailedMessage.setParameter("table", table);
      detailedMessage.setParameter("key", keyTable);
      detailedMessage.setParameter("id", new DbField(row.get("ID")).getString());
      printMessage(detailedMessage, messageToGui);
   }

}

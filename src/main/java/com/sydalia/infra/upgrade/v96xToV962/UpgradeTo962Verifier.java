/*
 * Checks whether an installation is ready for the upgrade by running a fixed series of checks:
 * registry files, orphaned rows in the main database, disk space, database connections, installed
 * agents and versions, pending action items, patches and more. Every problem found goes through
 * sanityError, which appends a message to one shared text and, for problems that can be fixed
 * before upgrading, clears m_allowUpgrade. Some database checks repair what they find by deleting
 * or updating orphaned rows, so the checks are not read-only. Run from main (verifier mode), the
 * result is printed and a completion indication file is written when no blocking error was found.
 * Run with verifier mode off, sanityChecks throws when any error was collected.
 */
package com.sydalia.infra.upgrade.v96xToV962;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.types.ComponentInstallationTypeI3fp;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.dbms.I3DbFreeQuery;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.PwDbFreeQuery;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.os.OsProcessByInsight;
import com.sydalia.shared.util.os.OsProcessesByInsight;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiByteSize;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlFlat;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;

public class UpgradeTo962Verifier
{
    /**
     * Indication file path that is deleted at the start of every verifier run and created again
     * only when no blocking error was recorded.
     */
    public static final String COMPLETE_INDICATION = "./infra/verifier_" + UpgradeMain.TARGET_VERSION_BARE + ".ind";
    private static final String UNFINISHED_ITEMS_COLUMN = "unfinishedItems";
    /**
     * Reports the count of upgrade messages still missing a begin or end time, or -1 when the
     * messages table does not exist, so checkMigration can treat both -1 and 0 as a finished
     * migration.
     */
    private static final String IS_MIGRATION_COMPLETE = "if (object_id('PW_PWUM_UPGRADE_MESSAGES')) is not null " + "begin select count(*) as " + UNFINISHED_ITEMS_COLUMN + " from PW_PWUM_UPGRADE_MESSAGES where PWUM_BEGIN is null or PWUM_END is null end " + "else begin select -1 as " + UNFINISHED_ITEMS_COLUMN + " end";
    /**
     * Cleared by sanityError for blocking errors only; non-blocking warnings leave it true, so the
     * indication file can still be written with warnings listed.
     */
    private boolean m_allowUpgrade;
    /**
     * True when run through main: enables console output and the extra checks, and stops
     * sanityChecks from throwing.
     */
    private boolean m_verifierMode;
    /**
     * Every error and warning message, each ended by a newline; empty means the environment
     * passed.
     */
    private String m_allErrors = "";
    /**
     * Collects registry problems during the recursive scan; reported as a single blocking error
     * once both registry roots are scanned.
     */
    private String m_registryCorruption = "";
    /**
     * Collects main database inconsistencies that the cleanup steps do not repair; reported as a
     * single blocking error at the end of checkDb.
     */
    private String m_dbCorruption = "";
    /**
     * Updates recommended after the upgrade; static, so shared by all instances, and a set, so a
     * patch named by several entries is listed once.
     */
    private static HashSet<String> m_updates = new HashSet<>();

    public static void main(String[] args)
    {
        new UpgradeTo962Verifier(true).doWork();
    }

    public UpgradeTo962Verifier(boolean verifierMode)
    {
        m_verifierMode = verifierMode;
    }

    private void doWork()
    {
        try
        {
            m_allowUpgrade = true;
            // Removing the old indication first means a run that fails or finds a blocking error
            // never leaves a stale file that claims readiness.
            new File(COMPLETE_INDICATION).delete();
            MainThread.setMainThread(true);
            sanityChecks();
            printResult();
        }
        catch (PssInternalException err)
        {
            // Internal failures end the run with a message instead of a result, and the indication
            // file stays deleted.
            System.out.println("\n\n" + getClass().getSimpleName() + " failed to complete, contact Customer Support with the following error description:\n");
            PssInternalException.printMessageStackTrace(err, System.out);
        }
        // The process exits with status 0 whether the checks completed or failed.
        System.exit(0);
    }

    private void printResult() throws PssInternalException
    {
        // Recommended updates are printed before the summary, whether or not errors were found.
        if (m_updates.size() > 0)
        {
            String updates = new EnhancedSet(m_updates).toNiceString("\n");
            logProgress("\nUpdates recommended after upgrade:\n====================================\n" + updates);
        }

        logProgress("\n================================\n");
        // Warnings alone do not block: the file is written if every recorded error was raised with
        // canFixBeforeUpgrade false, even though the text below still reports the environment as
        // not ready.
        if (m_allowUpgrade)
            new EnhancedFile(COMPLETE_INDICATION).createWithTimestampData();

        if (m_allErrors.equals(""))
        {
            logProgress("Your environment is ready to be upgraded.\n");
            return;
        }

        logProgress(m_allErrors);
        logProgress("Your environment is not ready to be upgraded.\n" + "Fix the problems, and rerun the verifier.");
    }

    /**
     * Runs the checks in a fixed order, collecting errors rather than stopping at the first one;
     * only the communication check and failures thrown from inside a check can end it early. In
     * verifier mode four slower checks run as well and the method returns without throwing;
     * otherwise any collected message, warnings included, raises error 11100 carrying all the
     * messages as details.
     */
    public void sanityChecks() throws PssInternalException
    {
        new CommunicationVerifier().verifyI3FP();
        checkRegistry();
        checkDb();
        checkDiskSpace();
        checkPwConnectionPool();
        checkOracleTablespaceFolder();
        checkAllFrameworkAgentsOnTheServer();
        checkPendingActionItems();
        checkProxyRelay();
        checkEdition();
        checkDotNetVersions();
        checkBaselineMissingColumn();
        checkBackupJars();
        checkMigration();

        if (m_verifierMode)
        {
            checkListenersAndSpace();
            checkOracleConnectionPools();
            checkAntiVirus();
            checkPatches();
            return;
        }

        if (m_allErrors.equals(""))
        {
            logProgress("Sanity check OK");
            return;
        }

        InfraException err = new InfraException(11100, "Unable to start the upgrade process");
        err.setParameter("details", m_allErrors);
        throw err;
    }

    /**
     * Applies only when the pw pool is of type mssql; on other databases no migration table is
     * checked.
     */
    private void checkMigration() throws PssInternalException
    {
        logProgress("checking for migration dependency");
        if (!ConnectionManager.getInstance().getPoolAttribute("pw", "type").equals("mssql"))
            return;

        I3DbFreeQuery query = new I3DbFreeQuery(IS_MIGRATION_COMPLETE);
        HashMap response = query.getNext();
        // An empty response or a count above zero is treated as an unfinished migration; for
        // example a count of 2 rows without PWUM_END blocks, while -1 (no table) or 0 passes.
        if (response != null && Integer.valueOf((String)response.get(UNFINISHED_ITEMS_COLUMN)) <= 0)
            return;

        sanityError(true, "Migration proccess is not complete, please finish it before upgrading");
    }

    /**
     * Every entry under java/lib must be a plain file whose lowercased name ends in jar; for
     * example lib.JAR passes, while a folder or lib.jar.bak raises a blocking error.
     */
    private void checkBackupJars() throws PssInternalException
    {
        for (File file : new File("java/lib").listFiles())
            if (!isJarFileOk(file))
                sanityError(true, "Invalid file located " + file.getAbsolutePath() + ". In case you have manually created this file," + " move it to another folder. If the issue persists, generate the support file and contact Customer Support.");
    }

    private boolean isJarFileOk(File file)
    {
        if (file.isDirectory())
            return false;

        if (!EnhancedString.lower(file.getName()).endsWith("jar"))
            return false;

        return true;
    }

    /**
     * Covers every proxy and both statistics table prefixes; the per-proxy work is done by the
     * overload below.
     */
    private void checkBaselineMissingColumn() throws PssInternalException
    {
        for (DbProxy dbProxy : DbProxies.loadAll(false))
        {
            DbProxy dbProxyWithCredentials = dbProxy;
            checkBaselineMissingColumn(dbProxyWithCredentials, "PW_TPTN_TRAN_STATS_");
            checkBaselineMissingColumn(dbProxyWithCredentials, "PW_TPTN_USER_STATS_");
        }
    }

    /**
     * On SQL Server proxies only, copies a column from the statistics table (prefix plus S) to the
     * baseline table (prefix plus B) when the first has it and the second lacks it. For example,
     * PW_TPTN_TRAN_STATS_S with TPTN_SHORTST_RESPONSE_TIME_MIN and PW_TPTN_TRAN_STATS_B without it
     * gets an ALTER TABLE adding it as Decimal(18,3). This repairs the schema and records no
     * error.
     */
    private void checkBaselineMissingColumn(DbProxy proxy, String tableName) throws PssInternalException
    {
        if (!new ProxyConfiguration(proxy).isSqlServerEnvironment())
            return;

        String tableStat = tableName + "S";
        String tableBase = tableName + "B";
        String targetFieldName = "TPTN_SHORTST_RESPONSE_TIME_MIN";
        logProgress("Checking baseline column " + targetFieldName);
        // If the statistics table lacks the column there is nothing to match, so the baseline
        // table is left alone.
        if (!isExistsColumn(proxy, tableStat, targetFieldName))
            return;

        if (isExistsColumn(proxy, tableBase, targetFieldName))
            return;

        String query2 = "ALTER TABLE " + tableBase + " ADD " + targetFieldName + " Decimal(18,3)";
        logProgress("altering table: " + query2);
        runQueryOnProxy(proxy, query2);
    }

    /**
     * Looks the column up in sys.columns on the proxy's database and takes the affected-rows count
     * from the answer's rowset info; any nonzero count means the column exists.
     */
    private boolean isExistsColumn(DbProxy proxy, String table, String column) throws PssInternalException
    {
        String query = "select 'DUMMY' as DUMMY from sys.columns where name = '" + column + "' and object_id = Object_ID('" + table + "')";
        Element result = runQueryOnProxy(proxy, query);
        XmlFlat xml = new XmlFlat(result);
        int affectedRows = xml.getElementTextAsInteger("rowset/rowset-info/affected-rows").intValue();
        if (affectedRows == 0)
            return false;

        return true;
    }

    /**
     * Sends one free query named check-query to the pw-data-retrieve service of the given proxy
     * and checks the answer for errors at all levels before its root element is returned.
     */
    private Element runQueryOnProxy(DbProxy proxy, String query) throws PssInternalException
    {
        ClientRequestor req = new ClientRequestor("pw-data-retrieve", "/proxy/" + proxy.getId());
        QueriesBuilder builder = new QueriesBuilder("pw", false);
        builder.addFreeQuery("check-query", query, null);
        Element ret = builder.sendRequest(req).getReturnedXml().getRootElement();
        XmlAnswer.checkNoErrorAllLevels(ret);
        return ret;
    }

    /**
     * Runs the .NET version validation on the server of each .NET collector installation, one
     * server after another.
     */
    public void checkDotNetVersions() throws PssInternalException
    {
        for (DbInstallation installation : DbInstallations.loadByTypeGlobal(RegisteredProductDotNet.TYPE_COLLECTOR.getInstallationCode(), false))
        {
            logProgress("Handling: " + installation.getServer());
            handleDotNetServer(installation.getServer());
        }
    }

    /**
     * The verifier package is transferred and extracted before the request, since the validation
     * request is answered on the remote server. A reply text starting with OK passes; anything
     * else is logged and recorded as a non-blocking error naming the server.
     */
    private void handleDotNetServer(DbServer server) throws PssInternalException
    {
        transferVerifierPackage(server);
        ClientRequestor requestor = new ClientRequestor("u1-validate-dotnet-version", server.getFullName(), server.getPort());

        ClientData response = requestor.sendAndReceive(new ClientData(new Document(new Element("request"))));
        String returnData = new EnhancedInputStream(response.getReturnedInputStream()).loadToString();
        logProgress("Result: " + returnData + " " + server.getName());
        if (!returnData.startsWith("OK"))
            sanityError(false, "Sanity failed on server: " + server.getName() + " Error:" + returnData);
    }

    /**
     * The archive and its .rsa companion are both transferred, even when already present, before
     * the archive is extracted.
     */
    private void transferVerifierPackage(DbServer server) throws PssInternalException
    {
        FilesHandler filesHandler = new FilesHandler(server);
        filesHandler.transferFileAlways("psin_upgrade_verify.zip", "psin_upgrade_verify.zip");
        filesHandler.transferFileAlways("psin_upgrade_verify.zip.rsa", "psin_upgrade_verify.zip.rsa");
        filesHandler.extractFile("psin_upgrade_verify.zip", true, null, FileExtractEventType.UPGRADE);
        logProgress("After extract verifier package on " + server.getName());
    }

    /**
     * Every server except the main one must have its listener up and at least 1 GB (1,073,741,824
     * bytes) free in its working folder. A server with a down listener gets one warning and its
     * space check is skipped, since it cannot be asked; for example a server reporting 800 MB free
     * gets a warning with both sizes.
     */
    private void checkListenersAndSpace() throws PssInternalException
    {
        DbServer focalServer = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();

        for (DbServer server : DbServers.loadAll(true, false))
        {
            if (server.equals(focalServer))
                continue;

            if (!new CommunicationVerifier().isListenerUp(server.getFullName(), server.getPort()))
            {
                sanityError(false, "The Listener on server " + server.getName() + " is down. " + "If the server is no longer available, " + "uninstall it using the Installer before starting the upgrade.");
                continue;
            }

            FilesHandler filesHandler = new FilesHandler(server);
            long freeSpace = filesHandler.freeSpaceBytes(".");
            long requiredFreeSpace = 1L * 1024L * 1024L * 1024L; // 1GB
            if (freeSpace < requiredFreeSpace)
                sanityError(false, "Server " + server.getName() + " free space is " + UiByteSize.getText(freeSpace) + ", required free space is " + UiByteSize.getText(requiredFreeSpace));
        }
    }

    /**
     * For each proxy the verifier package is first placed on the proxy's focal server, then every
     * Oracle instance on that proxy is tested.
     */
    private void checkOracleConnectionPools() throws PssInternalException
    {
        for (DbProxy proxy : DbProxies.loadAll(true))
        {
            transferVerifierPackage(RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer(proxy));
            for (DbInstance instance : DbInstances.loadByTechnology(proxy, RegisteredProductOracle.TECHNOLOGY_ORACLE, false))
                checkOracleConnectionPool(instance);
        }
    }

    /**
     * Opens a query through a pool named instance name, dash, server name (for example
     * ORCL-dbhost1) and frees it at once; the static pool name and the always-send flag must be
     * set before the query is constructed. Any exception becomes a non-blocking warning with the
     * connection error text, and the flag is cleared again afterwards.
     */
    private void checkOracleConnectionPool(DbInstance instance) throws PssInternalException
    {
        logProgress("Checking connection to oracle instance " + instance.getNiceDescription());
        String poolName = instance.getName() + "-" + instance.getServer().getName();

        I3DbQuery.m_alwaysSend = true;
        try
        {
            String clientPath = "/proxy/" + instance.getServer().getProxy().getId();
            DynamicPoolResultSetQuery.m_poolName = poolName;
            DynamicPoolResultSetQuery query = new DynamicPoolResultSetQuery("check-instance-connect", "upgrade_verifier.xml", null, null, clientPath);
            query.free();
        }
        catch (Exception e)
        {
            sanityError(false, "Unable to connect to oracle instance " + instance.getName() + " on server " + instance.getServer().getName() + ". If the instance is no longer available, " + "uninstall it using the Installer before starting the upgrade. Connection Error is " + e.getMessage());
        }

        I3DbQuery.m_alwaysSend = false;
    }

    /**
     * Applies only when the main proxy runs on Oracle. A registry folder starting with + is
     * treated as ASM storage and skipped. When the registry's database server is the main server
     * the folder is checked on local disk, otherwise it is compared with the folder the database
     * itself reports.
     */
    private void checkOracleTablespaceFolder() throws PssInternalException
    {
        DbProxy proxy = RegisteredProductInfrastructure.TYPE_MAIN.getProxy();
        if (!new ProxyConfiguration(proxy).isOracleEnvironment())
            return;

        String base = "/registry/products/pw/focalpoint/database/";
        String value = QuickRegistry.getValue(base + "tableSpaceFolder", proxy);
        if (value.startsWith("+"))
        {
            logProgress("ASM storage detected, skippinng check of tablespace");
            return;
        }

        DbServer focal = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
        if (QuickRegistry.getValue(base + "db_server", proxy).equals(focal.getName()))
            checkOracleTablespaceFolderLocally(value);
        else
            checkOracleTablespaceFolderUsingQuery(proxy, base, value);
    }

    private void checkOracleTablespaceFolderLocally(String registryFolder) throws PssInternalException
    {
        if (new File(registryFolder).exists())
            return;

        sanityError(true, "Tablespaces folder " + registryFolder + " does not exist. In case you have manually moved the tablespaces to another folder," + " update the Precise registry with the new location");
    }

    /**
     * Takes the first data file of the registry's small tablespace from dba_data_files, reduces it
     * to its folder, and compares both folders after normalizing them, ignoring case. For example
     * /u01/data/tbs01.dbf gives /u01/data, which matches a registry value of /U01/DATA. No row at
     * all is an internal error that ends the checks.
     */
    private void checkOracleTablespaceFolderUsingQuery(DbProxy proxy, String basePath, String registryFolder) throws PssInternalException
    {
        String tableSpaceName = QuickRegistry.getValue(basePath + "tab_small_tbs_name", proxy);
        String sql = "SELECT file_name as NAME " + "FROM dba_data_files " + "where tablespace_name = '" + tableSpaceName + "' ";

        PwDbFreeQuery query = new PwDbFreeQuery(sql);
        Parameters row = query.getNextRow();
        if (row == null)
            throw new InfraException(null, "unable to find tablespace, SQL run is:\n" + sql);

        String databaseFolder = row.getParameterValue("NAME", true);
        query.free();

        String realFolder = new EnhancedFile(databaseFolder).getDirectory();
        realFolder = new EnhancedFile(realFolder).getStandardName(false, false);

        registryFolder = new EnhancedFile(registryFolder).getStandardName(false, false);
        if (realFolder.equalsIgnoreCase(registryFolder))
            return;

        sanityError(true, "Tablespaces folder " + registryFolder + " is different than the once used " + realFolder + " . In case you have manually moved the tablespaces to another folder," + " update the Precise registry with the new location");
    }

    /**
     * Only proxies without the main infrastructure installation are checked; each one set to relay
     * to the main node raises its own blocking error.
     */
    private void checkProxyRelay() throws PssInternalException
    {
        for (DbProxy proxy : DbProxies.loadAll(false))
        {
            if (RegisteredProductInfrastructure.TYPE_MAIN.isInstalled(proxy))
                continue;

            if (!proxy.getRelayToMain())
                continue;

            sanityError(true, "The following node was detected as using the Proxy relay to the FocalPoint: " + proxy.getAlias() + ". During the upgrade, open the firewall and clear the 'Proxy relay to the FocalPoint' check box, " + "or disconnect the node and upgrade it separately.");
        }
    }

    /**
     * The stored edition value is decrypted and must equal enterprise exactly; any other value
     * blocks the upgrade.
     */
    private void checkEdition() throws PssInternalException
    {
        String InsURegistration = "/registry/products/infrastructure/installer/settings/edition-password";
        String InsUPass = QuickRegistry.getValueWithDefault(InsURegistration, null);

        // No edition password in the registry - nothing to check
        if (InsUPass == null)
            return;

        InsUPass = new I3Encrypt().decrypt(InsUPass);

        if (InsUPass.equals("enterprise"))
            return;

        sanityError(true, "Upgrade is block for this edition. Contact Precise Customer Support " + "in order to upgrade your edition to Enterprise Edition first.");
    }

    private void checkSqlEnterprise() throws PssInternalException
    {
        for (DbProxy proxy : DbProxies.loadAll(true))
        {
            if (!new ProxyConfiguration(proxy).isSqlServerEnvironment())
                continue;

            logProgress("checking node " + proxy.getAlias() + " sql standard");
            ClientRequestor requestor = new ClientRequestor("pw-dbms-connections", "/proxy/" + proxy.getId());
            Element sentXml = new Element("dummy");
            sentXml.setAttribute("id", "dummy");
            sentXml.addContent(new Element("parameter").setText("USE_PARTITIONS"));

            ClientData response = requestor.sendAndReceive(new ClientData(new Document(sentXml)));
            Element xml = response.getReturnedXml().getRootElement();
            Boolean usePartitions = XmlUtility.getChildTextMandatoryAsBoolean(xml, "USE_PARTITIONS");
            if (usePartitions)
                continue;

            sanityError(true, "Node " + proxy.getAlias() + " is using SQL Server standard edition. Upgrade is enabled only for PMDB on SQL Server Enterprise Edition.");
        }
    }

    /**
     * Every server holding an infrastructure focal installation must also hold the four other
     * focal products listed below.
     */
    private void checkAllFrameworkAgentsOnTheServer() throws PssInternalException
    {
        ComponentInstallationTypeI3fp focalType = RegisteredProductInfrastructure.TYPE_FOCAL;
        for (DbServer server : DbInstallations.loadByTypeGlobal(focalType.getInstallationCode(), false).filterByProduct(focalType.getProductCode()).getServers())
            checkAllFocalOnServer(server);
    }

    /**
     * Each missing product adds its own blocking error, so one server can contribute up to four
     * messages.
     */
    private void checkAllFocalOnServer(DbServer server) throws PssInternalException
    {
        String errorEnd = " Focalpoint must be installed on the server " + server.getName() + "(" + server.getProxy().getAlias() + ")" + ". Move the FocalPoint to the server and rerun the upgrade process.";

        if (!RegisteredProductPw.TYPE_FOCAL.isInstalled(server, false))
            sanityError(true, "PMDB" + errorEnd);

        if (!RegisteredProductAlertsFocal.TYPE_FOCAL.isInstalled(server, false))
            sanityError(true, "Alerts" + errorEnd);

        if (!RegisteredProductForesight.TYPE_FOCAL.isInstalled(server, false))
            sanityError(true, "Foresight" + errorEnd);

        if (!RegisteredProductInsight.TYPE_FOCAL.isInstalled(server, false))
            sanityError(true, "Insight" + errorEnd);
    }

    /**
     * Reads the patch list from the verifier XML named after the target version and evaluates each
     * patch element in order.
     */
    private void checkPatches() throws PssInternalException
    {
        logProgress("Checking required updates");
        XmlBuilder deployers = new XmlBuilder("UpgradeTo" + UpgradeMain.TARGET_VERSION_BARE + "Verifier.xml");
        for (Element patch : XmlUtility.getChildren(deployers.getRoot(), "patch"))
            checkPatch(patch);
    }

    /**
     * An entry with no new-patch only warns when its old-patch is installed, since no newer update
     * replaces it. Otherwise the new patch is required when neither condition attribute is given,
     * when the old-patch is installed, or when existing-product is installed; existing-product
     * wins when both are present. For example new-patch=U2 with old-patch=U1 and U1 installed
     * makes U2 required.
     */
    private void checkPatch(Element xml) throws PssInternalException
    {
        String newPatch = xml.getAttributeValue("new-patch");
        String existingProduct = xml.getAttributeValue("existing-product");
        String oldPatch = xml.getAttributeValue("old-patch");
        String requiredBeforeUpgrade = xml.getAttributeValue("required-before-upgrade");

        if (newPatch == null || newPatch.length() == 0)
        {
            if (isUpdateInstalled(oldPatch))
                sanityError(false, "Update " + oldPatch + " is not fixed in the new version. " + "Contact Customer Support before starting the upgrade process.");

            return;
        }

        if (existingProduct == null && oldPatch == null)
            addUpdateRequired(requiredBeforeUpgrade, newPatch);
        else if (existingProduct == null)
        {
            if (isUpdateInstalled(oldPatch))
                addUpdateRequired(requiredBeforeUpgrade, newPatch);
        }
        else
        {
            if (isProductInstalled(existingProduct))
                addUpdateRequired(requiredBeforeUpgrade, newPatch);
        }
    }

    /**
     * With required-before-upgrade set to true (any case) the patch is a blocking error; otherwise
     * it is only recommended and printed after the checks.
     */
    private void addUpdateRequired(String requiredBeforeUpgrade, String newPatch) throws PssInternalException
    {
        if (requiredBeforeUpgrade != null && requiredBeforeUpgrade.equalsIgnoreCase("true"))
            sanityError(true, "Update " + newPatch + " should be installed before starting the upgrade process.");
        else
            m_updates.add(newPatch);
    }

    /**
     * True when at least one non-deleted update row has this code.
     */
    private boolean isUpdateInstalled(String updateCode) throws PssInternalException
    {
        return existsByQuery("from MN_INUI_UPDATE where INUI_DELETED = 'F' and INUI_CODE='" + updateCode + "'");
    }

    /**
     * True when at least one non-deleted installation row has this product code.
     */
    private static boolean isProductInstalled(String existingProduct) throws PssInternalException
    {
        return existsByQuery("from MN_INLL_INSTALLATION where INLL_DELETED = 'F' and INLL_INPR_CODE='" + existingProduct + "'");
    }

    /**
     * Scans the command line of every process for the listed substrings, ignoring case and
     * skipping empty command lines; the first match ends the scan. A match is only a warning,
     * since the upgrade can still run.
     */
    private void checkAntiVirus() throws PssInternalException
    {
        logProgress("Checking antivirus");
        OsProcessesByInsight all = new OsProcessesByInsight();
        boolean found = false;
        for (OsProcessByInsight process : all.getProcesses().values())
        {
            String cmd = process.getCommandLine();

            if (new EnhancedString(cmd).isEmptyOrNull())
                continue;

            String cmdLower = EnhancedString.lower(cmd);
            // Avg
            if (cmdLower.contains("avgemc") || cmdLower.contains("avgw") || cmdLower.contains("avgamsvr"))
            {
                found = true;
                break;
            }

            // Second group of antivirus process names; any match sets found just as the first
            // group does.
            if (cmdLower.contains("mcshield") || cmdLower.contains("mcvsescn"))
            {
                found = true;
                break;
            }
        }

        if (!found)
            return;

        sanityError(false, "Antivirus software has been detected on the current server." + " You may encounter locked file errors and a slow file transfer rates." + " It is recommended to stop the antivirus software for the duration" + " of the upgrade process.");
    }

    /**
     * Scans both registry trees before reporting, so one blocking error lists every corrupt file
     * found.
     */
    private void checkRegistry() throws PssInternalException
    {
        checkRegistry("./products/i3fp/registry");
        checkRegistry("./products/i3fp/main/registry_proxies");

        if (m_registryCorruption.equals(""))
            return;

        sanityError(true, "Some of the Precise registry files are corrupted. Generate support files and contact Precise Technical Support. Corrupt file(s): (" + m_registryCorruption + ")");
    }

    /**
     * canFixBeforeUpgrade true marks a blocking error by clearing m_allowUpgrade; false records a
     * warning. Both are appended to the shared text.
     */
    private void sanityError(boolean canFixBeforeUpgrade, String msg) throws PssInternalException
    {
        if (canFixBeforeUpgrade)
            m_allowUpgrade = false;

        m_allErrors += msg + "\n";
    }

    private void checkPendingActionItems() throws PssInternalException
    {
        // Any pending action item, even one, blocks the upgrade.
        if (ActionItems.getPendingItems().getSize() == 0)
            return;

        sanityError(true, "Pending action items have been detected in your installation." + " Complete all pending action items before starting the upgrade process.");
    }

    private void checkDiskSpace() throws PssInternalException
    {
        // When this indicator file exists the whole disk space check is skipped.
        File skipIndicator = new File("./products/i3fp/update/commit/skip_verifier_disk_space_check.ind");
        if (skipIndicator.exists())
        {
            logProgress("Skipping disk space check");
            return;
        }

        DbServer focalServer = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
        FilesHandler filesHandler = new FilesHandler(focalServer);
        long freeSpace = filesHandler.freeSpaceKilobytes(focalServer.getInstallationFolder());
        // The free space is in kilobytes, so the limit is 3,145,728 KB; for example 3,000,000 KB
        // free is below it and blocks.
        if (freeSpace > 3L * 1024L * 1024L) // 3GB
            return;

        sanityError(true, "There is insufficient disk space to continue with the upgrade process. Required disk space: 3GB. Free some disk space on your Precise FocalPoint server and continue with the upgrade process.");
    }

    private void checkPwConnectionPool() throws PssInternalException
    {
        DbProxy focalProxy = RegisteredProductInfrastructure.TYPE_MAIN.getProxy();
        // Without the PMDB focal installation on the main proxy the connection test is pointless,
        // so only the install error is recorded.
        if (!RegisteredProductPw.TYPE_FOCAL.isInstalled(focalProxy))
        {
            sanityError(true, "The PMDB must be installed. Install all framework agents and continue with the upgrade process");
            return;
        }

        logProgress("Performing PMDB connection check");
        ConnectionManager connMgr = ConnectionManager.getInstance();
        try
        {
            // A connection is taken from the pw pool and released at once; any exception in either
            // step is a blocking error.
            connMgr.freeConnection(connMgr.getConnection("pw"));
        }
        catch (Exception e)
        {
            sanityError(true, "Unable to connect to the PMDB database." + " Verify that the PMDB and its Listener are up and running.");
        }
    }

    /**
     * Cleans orphaned rows and then collects what cannot be cleaned. The order matters:
     * installations without a server are deleted before the connection check on installations, so
     * their connections are removed in the same run, and instances without an installation are
     * looked for only after all connection cleanups.
     */
    private void checkDb() throws PssInternalException
    {
        checkDbAppTierEnvironment();
        checkDbInstanceAppTier();
        checkDbInstanceServer();
        checkDbInstallationServer();
        checkDbInicInstance();
        checkDbInicInstallation();
        checkDbInidMinor();
        checkDbInidMajor();
        checkDbInstanceSla();
        checkDbDowntime();
        updateEmptyInstances();
        checkInstanceWithoutInstallation();

        if (m_dbCorruption.equals(""))
            return;

        sanityError(true, "The Main database of your Precise installation is corrupt, Generate support files and contact Precise Customer Support. Problems detected: (" + m_dbCorruption + ")");
    }

    private void updateEmptyInstances() throws PssInternalException
    {
        logProgress("update empty instances");
        // Instances with an empty name are renamed to EMPTY; this is a repair and records no
        // error.
        String sql = "update MN_INCE_INSTANCE set INCE_NAME = 'EMPTY', INCE_UPDATE_TIME = {pss getdate(i3constant)} where INCE_NAME = ''";
        runDmlQuery(sql);
    }

    /**
     * Recursively scans a registry folder and returns the root element name of a valid XML file,
     * or null for folders, non-XML files, invalid files and anything under the logger subtree.
     * Within one folder, two XML files with the same root element are recorded as corruption;
     * subfolders return null, so only files in the same folder are compared. For example a.xml and
     * b.xml both rooted at settings are reported as a pair.
     */
    private String checkRegistry(String absoluteFilePath) throws PssInternalException
    {
        logProgress("Performing registry check on the following path: " + absoluteFilePath);

        if (absoluteFilePath.indexOf("products/i3fp/registry/products/infrastructure/logger") != -1)
            return null;

        File file = new File(absoluteFilePath);
        if (file.isDirectory())
        {
            HashMap<String, String> nextLevels = new HashMap<>();
            String[] nextPaths = file.list();
            for (int i = 0; i < nextPaths.length; i++)
            {
                String newFullPath = absoluteFilePath + "/" + nextPaths[i];
                String root = checkRegistry(newFullPath);
                if (root == null)
                    continue;

                // The first file with a root keeps the entry; each later file with the same root
                // is reported against that first path.
                if (nextLevels.containsKey(root))
                {
                    String otherPath = nextLevels.get(root);
                    m_registryCorruption += "The following two registry files have the same root element: " + "(" + newFullPath + ") , " + "(" + otherPath + ")\n";
                }
                else
                    nextLevels.put(root, newFullPath);
            }

            return null;
        }

        if (!absoluteFilePath.toLowerCase(Locale.ENGLISH).endsWith(".xml"))
            return null;

        // A space anywhere in the path is recorded, but the file is still parsed.
        if (absoluteFilePath.indexOf(" ") != -1)
            m_registryCorruption += "The following registry file include space in its path: (" + absoluteFilePath + ")\n";

        try
        {
            XmlBuilder file2 = new XmlBuilder(absoluteFilePath);
            return file2.getRoot().getName();
        }
        catch (PssInternalException e)
        {
            // A file that fails to parse is recorded and returns null, so it takes no part in the
            // duplicate-root comparison.
            m_registryCorruption += "The following registry file is not a valid xml (" + absoluteFilePath + ")\n";
        }

        return null;
    }

    /**
     * Deletes downtime rules and calendar entries whose instance is missing or marked deleted; a
     * repair only.
     */
    private void checkDbDowntime() throws PssInternalException
    {
        logProgress("Removing downtime");
        String sql = "delete from MN_INDR_DOWNTIME_RULES " + "where not exists " + "(select 'a' from " + "MN_INCE_INSTANCE " + "where INCE_ID = INDR_INCE_ID " + "and INCE_DELETED = 'F')";
        runDmlQuery(sql);

        sql = "delete from MN_INDC_DOWNTIME_CALENDAR " + "where not exists " + "(select 'a' from " + "MN_INCE_INSTANCE " + "where INCE_ID = INDC_INCE_ID " + "and INCE_DELETED = 'F')";
        runDmlQuery(sql);
    }

    /**
     * Each non-deleted SLA availability definition whose instance is missing or marked deleted is
     * deleted by its id.
     */
    private void checkDbInstanceSla() throws PssInternalException
    {
        logProgress("Checking instance SLA availability");
        I3DbFreeQuery query = new I3DbFreeQuery("select INVD_ID " + "from MN_INVD_SLA_AVL_DEFS " + "left join MN_INCE_INSTANCE " + "on INVD_INCE_ID = INCE_ID " + "where " + "INVD_DELETED = 'F' and " + "(INCE_ID is null  or INCE_DELETED = 'T')");
        HashMap<String, String> curProxy;
        while ((curProxy = query.getNext()) != null)
        {
            String id = curProxy.get("INVD_ID");
            logProgress("Removing instance SLA ID (" + id + ") since it has no instance.");
            deleteSla(id);
        }

        query.free();
    }

    private void deleteSla(String id) throws PssInternalException
    {
        logProgress("Deleting SLA availability " + id);
        runDmlQuery("delete from MN_INVD_SLA_AVL_DEFS where INVD_ID = " + id);
    }

    /**
     * Removes dependencies whose major instance is missing or deleted, then checks that the minor
     * still has some other non-deleted dependency; if none is left, that is recorded as
     * corruption.
     */
    private void checkDbInidMajor() throws PssInternalException
    {
        logProgress("Checking major INID");

        I3DbFreeQuery query = new I3DbFreeQuery("select INID_MAJOR_INCE_ID,INID_MINOR_INCE_ID " + "from MN_INID_INSTANCE_DEPENDENCY " + "left join MN_INCE_INSTANCE " + "on INID_MAJOR_INCE_ID = INCE_ID " + "where " + "INID_DELETED = 'F' and " + "(INCE_ID is null  or INCE_DELETED = 'T')");
        HashMap<String, String> curRow;
        while ((curRow = query.getNext()) != null)
        {
            String major = curRow.get("INID_MAJOR_INCE_ID");
            String minor = curRow.get("INID_MINOR_INCE_ID");
            logProgress("Removing instance dependency major ID (" + major + ") and minor ID (" + minor + ") since it has no major instance");

            deleteInid(major, minor);
            // Done after the delete, so the dependency just removed is not counted as the minor's
            // remaining major.
            checkDbVerifyMinorHasMajor(minor);
        }

        query.free();
    }

    private void checkDbVerifyMinorHasMajor(String minor) throws PssInternalException
    {
        String query = "from MN_INID_INSTANCE_DEPENDENCY " + "where INID_DELETED = 'F' and INID_MINOR_INCE_ID = " + minor;
        if (existsByQuery(query))
            return;

        m_dbCorruption += "Instance: (" + minor + ") remained without major instance";
    }

    /**
     * Removes dependencies whose minor instance is missing or deleted; it runs before the major
     * check, so those rows are gone before any minor is verified.
     */
    private void checkDbInidMinor() throws PssInternalException
    {
        logProgress("Checking minor INID");

        I3DbFreeQuery query = new I3DbFreeQuery("select INID_MAJOR_INCE_ID,INID_MINOR_INCE_ID " + "from MN_INID_INSTANCE_DEPENDENCY " + "left join MN_INCE_INSTANCE " + "on INID_MINOR_INCE_ID = INCE_ID " + "where " + "INID_DELETED = 'F' and " + "(INCE_ID is null  or INCE_DELETED = 'T')");
        HashMap<String, String> curProxy;
        while ((curProxy = query.getNext()) != null)
        {
            String major = curProxy.get("INID_MAJOR_INCE_ID");
            String minor = curProxy.get("INID_MINOR_INCE_ID");
            logProgress("Removing instance dependency major ID (" + major + ") and minor ID (" + minor + ") since it has no minor instance");

            deleteInid(major, minor);
        }

        query.free();
    }

    private void deleteInid(String major, String minor) throws PssInternalException
    {
        logProgress("Delete INID major ID (" + major + ") minor ID (" + minor + ")");
        runDmlQuery("delete from MN_INID_INSTANCE_DEPENDENCY " + "where INID_MAJOR_INCE_ID = " + major + " and INID_MINOR_INCE_ID = " + minor);
    }

    /**
     * App tiers whose environment is missing or deleted are deleted together with their instance
     * links.
     */
    private void checkDbAppTierEnvironment() throws PssInternalException
    {
        logProgress("Checking tier environment");
        I3DbFreeQuery query = new I3DbFreeQuery("select INAP_ID " + "from MN_INAP_APP_TIER " + "left join MN_INEN_ENVIRONMENT " + "on INAP_INEN_ID = INEN_ID " + "where " + "INAP_DELETED = 'F' and " + "(INEN_ID is null  or INEN_DELETED = 'T')");
        HashMap<String, String> currRow;
        while ((currRow = query.getNext()) != null)
        {
            String id = currRow.get("INAP_ID");
            logProgress("removing apptier id (" + id + ") since it has no environment");
            deleteApptier(id);
        }

        query.free();
    }

    /**
     * The tier row and all instance-tier links to it are deleted, so the later tier check does not
     * report those links again.
     */
    private void deleteApptier(String id) throws PssInternalException
    {
        logProgress("Deleting tier " + id);
        runDmlQuery("delete from MN_INAP_APP_TIER where INAP_ID = " + id);

        logProgress("Deleting instance tier " + id);
        runDmlQuery("delete from MN_INII_INSTANCE_APPTIER where INII_INAP_ID = " + id);
    }

    private void deleteInstanceTier(String id) throws PssInternalException
    {
        logProgress("Deleting instance tier " + id);
        runDmlQuery("delete from MN_INII_INSTANCE_APPTIER where INII_INCE_ID = " + id);
    }

    /**
     * Connections whose installation is missing or deleted are deleted, including those orphaned
     * by checkDbInstallationServer earlier in checkDb.
     */
    private void checkDbInicInstallation() throws PssInternalException
    {
        logProgress("Checking INIC installation");

        I3DbFreeQuery query = new I3DbFreeQuery("select INIC_INCE_ID ,INIC_INLL_ID " + "from MN_INIC_INST_CONNECTION " + "left join MN_INLL_INSTALLATION " + "on INIC_INLL_ID = INLL_ID " + "where " + "INIC_DELETED = 'F' and " + "(INLL_ID is null  or INLL_DELETED = 'T')");
        HashMap<String, String> curProxy;
        while ((curProxy = query.getNext()) != null)
        {
            String instanceId = curProxy.get("INIC_INCE_ID");
            String installationId = curProxy.get("INIC_INLL_ID");
            logProgress("Removing connection instance ID (" + instanceId + ") and installation ID (" + installationId + ") since it has no installation");

            deleteInic(instanceId, installationId);
        }

        query.free();
    }

    /**
     * Connections whose instance is missing or deleted are deleted.
     */
    private void checkDbInicInstance() throws PssInternalException
    {
        logProgress("Checking INIC instance");
        I3DbFreeQuery query = new I3DbFreeQuery("select INIC_INCE_ID,INIC_INLL_ID " + "from MN_INIC_INST_CONNECTION " + "left join MN_INCE_INSTANCE " + "on INIC_INCE_ID = INCE_ID " + "where " + "INIC_DELETED = 'F' and " + "(INCE_ID is null  or INCE_DELETED = 'T')");
        HashMap<String, String> currRow;
        while ((currRow = query.getNext()) != null)
        {
            String instanceId = currRow.get("INIC_INCE_ID");
            String installationId = currRow.get("INIC_INLL_ID");
            logProgress("Removing connection instance ID (" + instanceId + ") and installation ID (" + installationId + ") since it has no instance");

            deleteInic(instanceId, installationId);
        }

        query.free();
    }

    /**
     * Non-deleted instances with no non-deleted connection to a non-deleted installation are only
     * recorded as corruption, not deleted.
     */
    private void checkInstanceWithoutInstallation() throws PssInternalException
    {
        logProgress("Checking instance without installation");
        I3DbFreeQuery query = new I3DbFreeQuery("select INCE_ID " + "from MN_INCE_INSTANCE " + "where INCE_DELETED = 'F' and not exists (" + " select '1' from MN_INIC_INST_CONNECTION, MN_INLL_INSTALLATION " + "where INCE_ID = INIC_INCE_ID " + "and INLL_ID = INIC_INLL_ID " + "and INLL_DELETED = 'F' " + "and INIC_DELETED = 'F'" + " )");

        HashMap<String, String> currProxy;
        while ((currProxy = query.getNext()) != null)
        {
            String id = currProxy.get("INCE_ID");
            m_dbCorruption += "Instance id (" + id + ") has no connected installation\n";
        }

        query.free();
    }

    private void deleteInic(String instanceId, String installationId) throws PssInternalException
    {
        logProgress("Deleting INIC instance ID (" + instanceId + ") installation ID (" + installationId + ")");
        runDmlQuery("delete from MN_INIC_INST_CONNECTION where INIC_INCE_ID = " + instanceId + " and INIC_INLL_ID = " + installationId);
    }

    /**
     * Instances whose server is missing or deleted are recorded as corruption and left in place.
     */
    private void checkDbInstanceServer() throws PssInternalException
    {
        logProgress("Checking instance server");

        I3DbFreeQuery query = new I3DbFreeQuery("select INCE_ID " + "from MN_INCE_INSTANCE " + "left join MN_INSM_SERVER_MACHINE " + "on INCE_INSM_ID = INSM_ID " + "where " + "INCE_DELETED = 'F' and " + "(INSM_ID is null  or INSM_DELETED = 'T')");
        HashMap<String, String> curProxy;

        while ((curProxy = query.getNext()) != null)
        {
            String id = curProxy.get("INCE_ID");
            m_dbCorruption += "Instance id(" + id + ") server is deleted or not exists\n";
        }

        query.free();
    }

    /**
     * Links to missing tiers are reported, while links to missing instances are deleted.
     */
    private void checkDbInstanceAppTier() throws PssInternalException
    {
        logProgress("Checking instance tier");
        handleTierDoesNotExist();
        handleInstanceDoesNotExist();
    }

    /**
     * Reports instance-tier links whose tier is missing or deleted; tiers removed by
     * checkDbAppTierEnvironment already had their links deleted.
     */
    private void handleTierDoesNotExist() throws PssInternalException, RetrieverException
    {
        I3DbFreeQuery query = new I3DbFreeQuery("select INII_INCE_ID " + "from MN_INII_INSTANCE_APPTIER " + "left join MN_INAP_APP_TIER on INII_INAP_ID = INAP_ID " + "where INII_DELETED = 'F' and " + "(INAP_ID is null  or INAP_DELETED = 'T')");
        HashMap<String, String> currProxy;
        while ((currProxy = query.getNext()) != null)
        {
            String id = currProxy.get("INII_INCE_ID");
            m_dbCorruption += "Instance ID (" + id + ") tier is deleted or not exist\n";
        }

        query.free();
    }

    /**
     * Links whose instance is missing or deleted are removed through deleteInstanceTier, which
     * deletes every link of that instance id.
     */
    private void handleInstanceDoesNotExist() throws PssInternalException, RetrieverException
    {
        I3DbFreeQuery query = new I3DbFreeQuery("select INII_INCE_ID " + "from MN_INII_INSTANCE_APPTIER " + "left join MN_INCE_INSTANCE on INII_INCE_ID = INCE_ID " + "where INII_DELETED = 'F' and " + "(INCE_ID is null  or INCE_DELETED = 'T')");
        HashMap<String, String> currProxy;
        while ((currProxy = query.getNext()) != null)
        {
            String id = currProxy.get("INII_INCE_ID");
            logProgress("Removing connection from instance apptier ID (" + id + ") since it instacne id does not exist");
            deleteInstanceTier(id);
        }

        query.free();
    }

    /**
     * Installations whose server is missing or deleted are deleted by id.
     */
    private void checkDbInstallationServer() throws PssInternalException
    {
        logProgress("Checking installation server");

        I3DbFreeQuery query = new I3DbFreeQuery("select INLL_ID " + "from MN_INLL_INSTALLATION " + "left join MN_INSM_SERVER_MACHINE " + "on INLL_INSM_ID = INSM_ID " + "where " + "INLL_DELETED = 'F' and " + "(INSM_ID is null  or INSM_DELETED = 'T')");
        HashMap<String, String> curProxy;

        while ((curProxy = query.getNext()) != null)
        {
            String id = curProxy.get("INLL_ID");
            logProgress("Removing installation ID (" + id + ") since it has no server");
            deleteInstallation(id);
        }

        query.free();
    }

    private void deleteInstallation(String id) throws PssInternalException
    {
        logProgress("Delete installation " + id);
        runDmlQuery("delete from MN_INLL_INSTALLATION where INLL_ID = " + id);
    }

    /**
     * Each message gets a time prefix and is written to the pre-upgrade sanity log on every call;
     * it is printed to the console only in verifier mode.
     */
    private void logProgress(String msg) throws PssInternalException
    {
        String fullMessage = new EnhancedTime().getTimeForTextMessage() + " Info: " + msg + "\n";

        new EnhancedFile("logs/infra.pre_upgrade_sanity.out").createWithData(fullMessage, true);
        if (m_verifierMode)
            System.out.println(fullMessage);
    }

    /**
     * The statement runs when the query object is built; free releases it, and no rows are read.
     */
    private void runDmlQuery(String query) throws PssInternalException
    {
        I3DbFreeQuery dbQuery = new I3DbFreeQuery(query);
        dbQuery.free();
    }

    /**
     * Prefixes select count(*) as AMOUNT to the given from and where clause and reads the single
     * row; a count of "0" means false, any other count true.
     */
    private static boolean existsByQuery(String query) throws PssInternalException, RetrieverException
    {
        I3DbFreeQuery checkExists = new I3DbFreeQuery("select count(*) as AMOUNT " + query);
        HashMap<String, String> row = new HashMap<>();
        row = checkExists.getNext();
        String result = row.get("AMOUNT");
        checkExists.free();
        if (result.equals("0"))
            return false;

        return true;
    }
}

/*
 * Main update step for the server being upgraded, with one path for the main server and another
 * for every other server. install stops all agents, removes old registry folders and extracts
 * product packages. On the main server it then prunes downtime data, queues an action item and
 * removes old update folders. On other servers it resets registry, transfers FOCAL files and
 * restarts the BA. Both paths then run the ASD upgrade and the BA handling in UpgradeBa. The main
 * server ends with alerts attach. Pre-action items are delegated, and three gigabytes are
 * requested.
 */
package com.sydalia.infra.upgrade.v96xToV961.updates;

import com.sydalia.alerts.settings.attach.AttachManager;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.dbms.I3DbFreeQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import org.jdom.Element;

public class UpgradeProxy implements InterfaceUpdateClass {

    @Override
    public void initialize(Element element) throws PssInternalException {
    }

    @Override
    public void createPreActionItems(InterfaceUpdateClassUtilities interfaceUpdateClassUtilities)
            throws PssInternalException {
        UpgradeBa.handlePreActionItems(interfaceUpdateClassUtilities);
    }

    @Override
    public void install(InterfaceUpdateClassUtilities interfaceUpdateClassUtilities) throws PssInternalException {
        // Agents are stopped before any registry folder is deleted or any package is extracted, so
        // all later changes happen with them down.
        interfaceUpdateClassUtilities.agentsStopAllOnCurrentServer(true, true);
        deleteOldRegistry(interfaceUpdateClassUtilities);

        DbServer currentServer = DbServer.loadById(interfaceUpdateClassUtilities.getCurrentServerId(), true);

        // Computed once, before anything is extracted, and reused for both branches below, so the
        // installs made during this step do not change which path runs.
        boolean isMain = RegisteredProductInfrastructure.TYPE_MAIN.isInstalled(currentServer, false);

        // Done on every server before the branch, so both paths work against the newly extracted
        // product files.
        extractProxyFiles(interfaceUpdateClassUtilities);
        if (isMain) {
            updateDowntime(interfaceUpdateClassUtilities);
            addCloseGuiActionItem(interfaceUpdateClassUtilities);
            deleteOldUpdates(interfaceUpdateClassUtilities);
        } else {
            upgradeProxy(currentServer, interfaceUpdateClassUtilities);
        }

        // Runs on every server, main or not, after its branch-specific work.
        upgradeAsd(interfaceUpdateClassUtilities, currentServer);

        UpgradeBa.handleBa(interfaceUpdateClassUtilities);
        UpgradeBa.handleNonInfraAgents(interfaceUpdateClassUtilities);

        // Alerts attach is the last step and runs only on the main server, after the BA and agent
        // handling.
        if (isMain) {
            handleAlertsAttach(interfaceUpdateClassUtilities);
        }
    }

    /**
     * Walks each top-level entry of the distribution folder root; entries that match neither rule
     * in deleteOldUpdateIfRequired are kept unchanged.
     */
    private void deleteOldUpdates(InterfaceUpdateClassUtilities utilities) throws PssInternalException {
        String updatesRoot = DistributionSource.getInstance().getFolderRoot();
        File[] files = new File(updatesRoot).listFiles();
        for (File file : files) {
            deleteOldUpdateIfRequired(utilities, file);
        }
    }

    /**
     * Example: installer_x is deleted whole; a folder named upd_952_win keeps only its .txt and
     * .xml files; upd_961_win is left alone. The installer prefix is tested first, so an installer
     * name that also contains a listed version is still deleted whole.
     */
    private void deleteOldUpdateIfRequired(InterfaceUpdateClassUtilities utilities, File file)
            throws PssInternalException {
        // full installer: keep small footprint
        if (file.getName().startsWith("installer_")) {
            deleteOldUpdate(utilities, file, true);
            return;
        }

        // remove old updates
        if (file.getName().contains("_901_")
                || file.getName().contains("_0901_")
                || file.getName().contains("_950_")
                || file.getName().contains("_951_")
                || file.getName().contains("_952_")
                || file.getName().contains("_953_")) {
            deleteOldUpdate(utilities, file, false);
        }
    }

    /**
     * Full mode removes the folder recursively. Selective mode deletes only direct children whose
     * names end in neither .txt nor .xml. A non-empty subfolder survives, because File.delete does
     * not remove non-empty directories and its result is not checked. A null listing, as for a
     * plain file, ends the call without deleting anything.
     */
    private void deleteOldUpdate(InterfaceUpdateClassUtilities utilities, File folder, boolean doFullFolderDelete)
            throws PssInternalException {
        if (doFullFolderDelete) {
            utilities.logMessage("deleting entire folder " + folder.getAbsolutePath());
            new LocalFilesUtility().deleteFileRecursive(folder.getAbsolutePath());
            return;
        }

        utilities.logMessage("deleting selective folder " + folder.getAbsolutePath());

        File[] entries = folder.listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            if (!entry.getName().endsWith(".txt") && !entry.getName().endsWith(".xml")) {
                entry.delete();
            }
        }
    }

    private void extractProxyFiles(InterfaceUpdateClassUtilities utilities) throws PssInternalException {
        utilities.packageExtractOnCurrentServer("psfs_i3fp_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("psis_i3fp_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("psor_i3fp_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("pspu_i3fp_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("pspw_i3fp_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("pssp_i3fp_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("pssq_i3fp_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("pssy_i3fp_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("pstp_i3fp_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("psud_i3fp_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("psww_i3fp_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("psis_ini_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("pssq_ini_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("pssp_ini_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("psor_ini_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("pspf_ini_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("pstp_ini_ALL.zip", true);
    }

    private void handleAlertsAttach(InterfaceUpdateClassUtilities utilities) throws PssInternalException {
        // VC indicator rows are removed on every main server, whether or not self attach runs
        // afterwards.
        deleteVcsMetrics();
        // Self attach runs only when this marker file exists. The three indicator tables are then
        // backed up and emptied, and attach runs once for each proxy loaded from the database, in
        // load order.
        if (new File("products/pulse/self_attach.ind").exists()) {
            deleteMetricsFromMainDb(utilities);
            for (DbProxy dbProxy : DbProxies.loadAll(true)) {
                runSelfAttach(utilities, dbProxy);
            }
        }
    }

    /**
     * Runs AttachManager with the arguments attach and the proxy id, under the infrastructure
     * FOCAL installation, with 5 * 60 * 1000 ms, that is five minutes, as its limit. A failure is
     * tolerated only if MN_PUPI_PARENT_INDICATORS then has at least one row. If that table is
     * empty, the failure is rethrown and stops attach for the remaining proxies.
     */
    private void runSelfAttach(InterfaceUpdateClassUtilities utilities, DbProxy dbProxy) throws PssInternalException {
        try {
            String proxyId = String.valueOf(dbProxy.getId());
            utilities.runJavaScriptOnCurrentServer(AttachManager.class.getName(), null,
                    new String[] { "attach", proxyId }, null, "", "",
                    RegisteredProductInfrastructure.PRODUCT_CODE.getCode(), InstallationCode.FOCAL.getCode(),
                    5 * 60 * 1000);
        } catch (Exception e) {
            I3DbFreeQuery pupiCheck = new I3DbFreeQuery("select * from MN_PUPI_PARENT_INDICATORS");
            if (pupiCheck.getNext() == null) { // pupi is empty
                // The query is freed on both paths: before the throw, and after the check when a
                // row was found.
                pupiCheck.free();
                throw new InfraException(e, "Alerts self attach failed");
            }
            pupiCheck.free();
        }
    }

    /**
     * All three tables are copied before any delete runs, so each backup holds the rows as they
     * were before this step.
     */
    private void deleteMetricsFromMainDb(InterfaceUpdateClassUtilities utilities) throws PssInternalException {
        backUpTable("MN_PUPI_PARENT_INDICATORS", utilities);
        backUpTable("MN_PUIS_INDICATOR_SETTINGS", utilities);
        backUpTable("MN_PUIN_INDICATORS", utilities);

        new I3DbFreeQuery("delete from MN_PUPI_PARENT_INDICATORS").free();
        new I3DbFreeQuery("delete from MN_PUIS_INDICATOR_SETTINGS").free();
        new I3DbFreeQuery("delete from MN_PUIN_INDICATORS").free();
    }

    /**
     * Example: MN_PUIN_INDICATORS is copied into BCK_MN_PUIN_INDICATORS. A backup left from an
     * earlier run is dropped first; a failed drop, such as when no backup exists yet, is logged
     * and ignored. SQL Server takes the SELECT INTO form because it does not support CREATE TABLE
     * AS; other types use CREATE TABLE AS SELECT.
     */
    private void backUpTable(String sourceTableName, InterfaceUpdateClassUtilities utilities)
            throws PssInternalException {
        String tmpTableName = "BCK_" + sourceTableName;

        try {
            new I3DbFreeQuery("drop table " + tmpTableName).free();
        } catch (Exception e) {
            utilities.logMessage("ignoring error while dropping temp table " + tmpTableName + e.getMessage());
        }

        String createCommand = "create table " + tmpTableName
                + " as (select * from " + sourceTableName + ")";
        if (utilities.getPwType().equals("mssql")) {
            createCommand = "select * into " + tmpTableName
                    + " from " + sourceTableName;
        }
        new I3DbFreeQuery(createCommand).free();
    }

    private void deleteVcsMetrics() throws PssInternalException {
        new I3DbFreeQuery("delete from MN_PUIN_INDICATORS where PUIN_PRODUCT_TYPE = 'VC'").free();
    }

    /**
     * The history length is read from the registry; when the key is absent it defaults to 7 days,
     * and that default is also stored. Soft-deleted rows go first. Then rows of recurring rules
     * are removed whose end time is older than now minus that many days. Example: 7 days moves the
     * cutoff 604,800,000 ms back, formatted in GMT without milliseconds.
     */
    private void updateDowntime(InterfaceUpdateClassUtilities utilities)
            throws PssInternalException {
        String downtimeHistoryRegistry = "/registry/products/infrastructure/downtime/settings/history-days";
        String days = QuickRegistry.getValueIgnoreNotFound(downtimeHistoryRegistry);
        if (days == null) {
            days = "7";
            QuickRegistry.setValue(downtimeHistoryRegistry, days);
        }
        // A non-numeric registry value makes parseInt throw NumberFormatException, which ends
        // install at this point.
        int intDays = Integer.parseInt(days);
        String query = "delete from MN_INDC_DOWNTIME_CALENDAR where INDC_DELETED = 'T'";
        utilities.queryMainFree(query);
        // The long factors keep the product in long arithmetic, so a large day count cannot
        // overflow int.
        String selectedTime = PsDateFormat.formatGMTNoMilliseconds(System.currentTimeMillis() - (intDays * 1000L * 60L * 60L * 24L));
        query = " delete from MN_INDC_DOWNTIME_CALENDAR where INDC_INDR_ID in (select INDR_ID from MN_INDR_DOWNTIME_RULES where INDR_REOCCURING_TYPE is not null)  and INDC_END_TIME < {pss TO_DATE('" + selectedTime + "','YYYY-MM-DD HH24:MI:SS')}";
        utilities.queryMainFree(query);
    }

    /**
     * Passes the server's proxy id as the only argument, and 0 in the position where runSelfAttach
     * passes its five-minute limit.
     */
    private void upgradeAsd(InterfaceUpdateClassUtilities utilities, DbServer currentServer)
            throws PssInternalException {
        int proxyId = currentServer.getProxy().getId();
        String args[] = new String[1];
        args[0] = Integer.toString(proxyId);
        String mainClass = "com.sydalia.tomcat.upgrade.UpgradeASD95";
        String classPath = "java/lib/psuiUtil.jar";
        utilities.runJavaScriptOnCurrentServer(mainClass, classPath, args, null, "dummy", "dummy",
                "IN", "FP", 0);
    }

    private void addCloseGuiActionItem(InterfaceUpdateClassUtilities utilities)
            throws PssInternalException {
        // Queued only on the main server, under the infrastructure MAIN installation.
        UiMessage reopenUiAI = new UiMessage(23049);
        utilities.actionItemCreateForCurrentServer(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(),
                RegisteredProductInfrastructure.INSTALLATION_MAIN.getCode(), reopenUiAI);
    }

    /**
     * Both paths are relative to the working directory and are removed recursively on every
     * server, before the main or non-main branch runs.
     */
    private void deleteOldRegistry(InterfaceUpdateClassUtilities utilities) throws PssInternalException {
        new LocalFilesUtility().deleteFileRecursive("./products/i3fp/registry/products/infrastructure/" +
                "logger/settings/old");
        new LocalFilesUtility().deleteFileRecursive("./products/i3fp/registry/products/infrastructure" +
                "/setup/products_old");
    }

    /**
     * Order matters here. The registry is reset and the FOCAL files are transferred before the
     * upgrade packages are extracted. The BA restart comes last and waits up to 20 * 60 * 1000 ms,
     * that is 20 minutes, using restart_i3fp_result.txt as its indication file. The second package
     * name is built from the OS flavor: psin_upgrade_, then the flavor, then .zip.
     */
    private void upgradeProxy(DbServer currentServer, InterfaceUpdateClassUtilities utilities)
            throws PssInternalException {
        cleanSetupDistributionRegistry(utilities);
        cleanSyncRegistry(utilities, currentServer);

        transferFilesToServer(currentServer, utilities);
        utilities.packageExtractOnCurrentServer("psin_upgrade_ALL.zip", true);
        utilities.packageExtractOnCurrentServer("psin_upgrade_" + utilities.getServerDetailsCurrent().getOsFlavor() + ".zip", true);
        String indicationFile = "./infra/patch-scripts/restart_i3fp_result.txt";
        utilities.restartBaOnCurrentServer("dummy", "UpgradeProxy", "01", 20 * 60 * 1000L, indicationFile);
    }

    /**
     * Clears the proxy-scoped template postfix by setting it to an empty string; when the postfix
     * is already empty or null, nothing is written.
     */
    private void cleanSyncRegistry(InterfaceUpdateClassUtilities utilities, DbServer currentServer) throws PssInternalException {
        int proxyId = currentServer.getProxy().getId();
        String proxyTemplatePostfixKey = "/registry/products/infrastructure/sync/settings/proxy-template-postfix";
        String proxyTemplatePostfix = QuickRegistry.getValueIgnoreNotFound(proxyTemplatePostfixKey, proxyId);
        if (new EnhancedString(proxyTemplatePostfix).isEmptyOrNull()) {
            return;
        }
        QuickRegistry.setValue(proxyTemplatePostfixKey, "", proxyId);
    }

    /**
     * Deletes the distribution registry folder and recreates it empty, then refreshes only the
     * local cache so later reads on this server see the emptied folder.
     */
    private void cleanSetupDistributionRegistry(InterfaceUpdateClassUtilities utilities) throws PssInternalException {
        utilities.registryDelete("/registry/products/infrastructure/setup/distribution", true);
        utilities.registryCreateDir("/registry/products/infrastructure/setup/distribution");
        new CacheUpdate().updateLocalOnly();
    }

    /**
     * For each file the FOCAL installations need, disabled files are skipped. Otherwise progress
     * is shown, the package is copied to staging, resolved through the distribution source for the
     * server's proxy, and transferred under its own name.
     */
    private void transferFilesToServer(DbServer currentServer, InterfaceUpdateClassUtilities utilities) throws PssInternalException {
        FilesHandler filesHandler = new FilesHandler(currentServer);
        for (String fileNameToTransfer : getFilesForI3fp(currentServer)) {
            if (TransferredFile.isFileDisabled(fileNameToTransfer))
                continue;

            UiMessage transferringMsg = new UiMessage(17750, "transferring");
            transferringMsg.setParameter("file", fileNameToTransfer);
            transferringMsg.setParameter("server", currentServer.getName());
            utilities.guiUpdateDescription(transferringMsg);

            utilities.packageCopyToStaging(fileNameToTransfer, true);
            File fileToTransfer = DistributionSource.getInstance().getFile(currentServer.getProxy(), fileNameToTransfer,
                    null, true);
            filesHandler.transferFile(fileToTransfer.getPath(), fileNameToTransfer);
        }
    }

    /**
     * Gathers file names from both the infrastructure and PW FOCAL installation types; the HashSet
     * keeps one copy of any name both share, so each file is transferred once.
     */
    private Collection<String> getFilesForI3fp(DbServer server) throws PssInternalException {
        SetupProcessFramework setupProcessFramework = new SetupProcessFramework();
        setupProcessFramework.init(new Parameters(), null);

        HashSet<String> fileNames = new HashSet<String>();

        fileNames.addAll(getFilesForType(setupProcessFramework, fileNames, server, RegisteredProductInfrastructure.TYPE_FOCAL));
        fileNames.addAll(getFilesForType(setupProcessFramework, fileNames, server, RegisteredProductPw.TYPE_FOCAL));
        return fileNames;
    }

    /**
     * Adds each transferred file name of this installation type into the given set and returns
     * that same set.
     */
    private Collection<String> getFilesForType(SetupProcessFramework setupProcessFramework, HashSet<String> fileNames,
                                               DbServer server, ComponentInstallationType componentInstallationType) throws PssInternalException {
        ComponentInstallation componentInstallation = new ComponentInstallation(componentInstallationType, server);

        for (TransferredFile file : componentInstallation.getTransferredFiles(setupProcessFramework).getAll()) {
            fileNames.add(file.getFileName());
        }

        return fileNames;
    }

    @Override
    public void rollback(Throwable throwable, InterfaceUpdateClassUtilities interfaceUpdateClassUtilities)
            throws PssInternalException {
    }

    @Override
    public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities interfaceUpdateClassUtilities)
            throws PssInternalException {

        // Requests 3 GiB, 1 GiB plus 2 GiB, computed in long because 3,221,225,472 exceeds the int
        // maximum of 2,147,483,647.
        long twoGb = 2L * 1024L * 1024L * 1024L;
        long oneGb = 1L * 1024L * 1024L * 1024L;
        return oneGb + twoGb;
    }
}

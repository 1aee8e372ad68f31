/*
 * Standalone upgrade program: main reads an update id and a mode, sets up logging and runs the
 * script on a thread in a logging thread group, and run exits the JVM with 0 on success or 1 on
 * any throwable. doUpgrade does nothing if the done marker exists. Otherwise it starts a local
 * listener, backs up registries, syncs the registry and runs the sync, DDML, schema and registry
 * upgrades, action items and cleanup, then stops the listener and writes a restart file. The
 * marker is written only after a successful doUpgrade, and the I3FP agent is then started and
 * waited for on every run.
 */
package com.sydalia.infra.upgrade.v96xToV963;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.loggerimp.I3LoggerWrapper;
import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.registry.sync.RegistrySync;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.dormant.DormantActionItem;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.update.UpdateConsts;
import com.sydalia.infra.upgrade.UpgradeLogger;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;

import org.jdom.Element;

public class UpgradeScriptV963 implements Runnable
{
    /**
     * Origin id for the upgrade's action items, formed as V, the bare version, then _UPGRADE.
     */
    public static final String UPGRADE_ID = "V" + UpdateConsts.VERSION_BARE + "_UPGRADE";

    /**
     * Set by main for any update id other than UpgradeMain_01, before the script thread starts;
     * volatile so other threads see it.
     */
    public static volatile boolean m_isProxyUpgrade    = false;
    /**
     * Set first in main, so every later step runs with it true.
     */
    public static volatile boolean m_isUpgradeScriptJvm = false;

    private boolean m_isMain;

    /**
     * isMain turns on the main-only steps: backing up the main registry, reading the distribution
     * setting, adding action items and removing old folders.
     */
    public UpgradeScriptV963(boolean isMain, boolean runningCliMode)
    {
        m_isMain = isMain;
    }

    /**
     * System.exit ends the JVM in both branches, so nothing runs after the script; Errors are
     * caught as well as exceptions.
     */
    @Override
    public void run()
    {
        try
        {
            log("Starting upgrade script");
            doWorkSafe();
            log("Upgrade script 9.6.3 completed successfully");
            System.exit(0);
        }
        catch (Throwable e)
        {
            log("Upgrade script failed:");
            PssInternalException.printMessageStackTrace(e, System.out);
            UpgradeLogger.getLogger().severe(new PssInternalException(e));
            System.exit(1);
        }
    }

    /**
     * Shared log helper, also used by SchemaUpgrade; writes a time-stamped line to standard
     * output.
     */
    public static void log(String message)
    {
        System.out.println(new EnhancedTime().getTimeForTextMessage() + " " + message);
    }

    /**
     * A failed doUpgrade throws before the marker is written, so the next run repeats every step;
     * after success, reruns only start the agent.
     */
    private void doWorkSafe() throws PssInternalException
    {
        doUpgrade();
        new EnhancedFile("./products/i3fp/upgrade/done9.6.3.txt").createWithTimestampData();

        // start I3FP and wait for its listener
        log("Starting i3fp");
        new I3fpAgentInstallAndStart().doWork();
        waitForListener();
    }

    private void doUpgrade() throws PssInternalException
    {
        if (new File("./products/i3fp/upgrade/done9.6.3.txt").exists())
        {
            log("Upgrade already run, skipping");
            return;
        }

        // the local listener starts before registry sync

        startLocalListener();
        // The listener must answer within 120 seconds before any backup or registry work begins.
        waitForListener();

        // Backups are copied before the registry sync, so they hold the registry as it was before
        // the sync.
        backup();

        new RegistrySync().sync();

        log("Handle sync");
        new HandleSync(m_isMain).doWork();

        new DdmlFixer().doWork();

        log("Handle schema updates");
        // The schema upgrade targets the proxy of the local database server named in the site
        // configuration.
        DbProxy proxy = new SiteConfigParms().getLocalDbServer().getProxy();
        new SchemaUpgrade(proxy, m_isMain).doWork();

        // these steps run after registry sync
        new I3RegistryUpgrade(getDistributionFolder()).doWork();
        addActionItems();
        removeOldDistributionSourceFolders();

        // wrap up

        stopLocalListener();
        createRestartIndication();
    }

    /**
     * A proxy upgrade uses the relative folder distribution; a main upgrade uses the
     * distribution-source-location setting with /installer appended.
     */
    private String getDistributionFolder() throws PssInternalException
    {
        if (!m_isMain)
            return "distribution";

        return SetupRegistrySettings.getInstance().getSetting("distribution-source-location") + "/installer";
    }

    /**
     * Main only: every direct child of the distribution root whose name contains v950 is deleted
     * recursively.
     */
    private void removeOldDistributionSourceFolders() throws PssInternalException
    {
        if (!m_isMain)
            return;

        for (File oldFolder : new File(DistributionSource.getInstance().getFolderRoot()).listFiles())
        {
            if (oldFolder.getName().contains("v950"))
                new LocalFilesUtility().deleteFileRecursive(oldFolder.getPath());
        }
    }

    /**
     * Writes result.xml with an empty dummy root into the update restart folder, after the
     * listener has stopped.
     */
    private void createRestartIndication() throws PssInternalException
    {
        Element root = new Element("dummy");
        new XmlPrinter(root).print("./products/i3fp/update/restart/result.xml");
    }

    /**
     * Main only; the main-thread flag is set to true before any action item is added.
     */
    private void addActionItems() throws PssInternalException
    {
        if (!m_isMain)
            return;

        MainThread.setMainThread(true);
        addDormantActionItem();
    }

    /**
     * Adds the item only when dormant is in use, with message id 17752.
     */
    private void addDormantActionItem() throws PssInternalException
    {
        if (!DormantActionItem.isDormantUsed())
            return;

        UiMessage uiMessage = new UiMessage(17752, "recreate template listener");
        addActionItemOnMain(uiMessage);
    }

    /**
     * The item is attached to the installed main infrastructure installation, with origin UPDATE
     * and UPGRADE_ID.
     */
    private void addActionItemOnMain(UiMessage uiMessage) throws PssInternalException
    {
        ActionItem item = new ActionItem(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation(), null, ActionItemOrigin.UPDATE, UPGRADE_ID, uiMessage, null);
        item.add();
    }

    /**
     * The main registry of proxies is backed up only on main; the infra registry always is, each
     * under backup_9.6.3 with its backup name.
     */
    private void backup() throws PssInternalException
    {
        if (m_isMain)
            backupFolder("./products/i3fp/main/registry_proxies", "main_registry");
        backupFolder("./products/i3fp/registry", "infra_registry");
    }

    private void backupFolder(String folder, String backupName) throws PssInternalException
    {
        String target = "./products/i3fp/upgrade/backup_9.6.3/" + backupName;
        new LocalFilesUtility().copyFileRecursive(folder, target,  false, false);
    }

    /**
     * Polls every 2 seconds with a fresh SiteConfigParms, so address or port changes are picked
     * up. Failures within 120 seconds of the start are logged and retried, e.g. a failure at 121
     * seconds throws InfraException wrapping that last error.
     */
    private void waitForListener() throws PssInternalException
    {
        log("Waiting for listener to start");
        long endTime = System.currentTimeMillis() + 120000L;

        while (true)
        {
            try
            {
                SiteConfigParms parms = new SiteConfigParms();
                new CommunicationVerifier().verifyListener(parms.getI3FPServerAddress(), parms.getI3FPServerPort());
                break;
            }
            catch (Exception e)
            {
                if (System.currentTimeMillis() > endTime)
                {
                    throw new InfraException(e, "timeout waiting");
                }

                log("listener did not start yet, ignoring error, and keep waiting\nIgnored error ===>\n" + PssInternalException.getMessageStackTrace(e, true) + "===\n");
                EnhancedTime.sleep(2000L);
            }
        }
    }

    /**
     * Sets the I3FP and main-thread flags, and the main-communication flag only on main, before
     * starting the listeners for the infrastructure product code.
     */
    private void startLocalListener() throws PssInternalException
    {
        log("Starting local listener");
        CommunicationForI3FP.inI3FP = true;
        MainThread.setMainThread(true);
        if (m_isMain)
            CommunicationForI3FP.inMain = true;
        String infra = RegisteredProductInfrastructure.PRODUCT_CODE.getCode();
        new PreciseServer(infra).startListeners();
    }

    /**
     * A new PreciseServer must attach to the running listeners before it can stop them; inI3FP is
     * cleared but inMain is left set.
     */
    private void stopLocalListener() throws PssInternalException
    {
        log("Stopping local listener");
        PreciseServer preciseServer = new PreciseServer(RegisteredProductInfrastructure.PRODUCT_CODE.getCode());
        preciseServer.attach();
        preciseServer.stopListeners();
        CommunicationForI3FP.inI3FP = false;
    }

    /**
     * args[0] is the update id and args[1] the mode; UpgradeMain_01 selects the main upgrade and
     * any other id a proxy upgrade, while CLI sets CLI mode.
     */
    public static void main(String[] args) throws Exception
    {
        m_isUpgradeScriptJvm = true;

        // Local logging is switched on before the thread group and Logger are created.
        System.setProperty("logging.uselocal", "true");
        ThreadGroup threadGroup = new LogThreadGroupExtension("infra.upgrade_to_" + UpdateConsts.VERSION_BARE, RegisteredProductInfrastructure.PRODUCT_CODE.getCode(), InstallationCode.FOCAL.getCode(), null, null);
        Logger.init("infra.i3fp.controller", new I3LoggerWrapper(UpgradeLogger.getLogger()));
        String updateId = args[0];
        boolean isMain = false;
        if (updateId.equals("UpgradeMain_01"))
            isMain = true;
        else
            m_isProxyUpgrade = true;
        String input = args[1];
        boolean runningCliMode = false;
        if (input.equals("CLI"))
            runningCliMode = true;
        new Thread(threadGroup, new UpgradeScriptV963(isMain, runningCliMode)).start();
    }
}

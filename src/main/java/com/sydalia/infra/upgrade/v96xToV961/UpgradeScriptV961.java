/*
 * Runs the upgrade in its own JVM. main sets the logging setup, reads the node id and options, and
 * starts the script on a thread in a log thread group. doUpgrade first checks a marker file; if
 * the marker is absent it starts and verifies the local listener, backs up the registries, and
 * then runs registry sync, HandleSync, DdmlFixer, SchemaUpgrade and the registry upgrade in that
 * order. It then adds action items, removes old distribution folders, stops the listener and
 * writes the restart file. Afterwards the marker is written, the agent is started and its listener
 * awaited, and the process exits with 0 or 1.
 */
package com.sydalia.infra.upgrade.v96xToV961;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.loggerimp.I3LoggerWrapper;
import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.db.DbInstallation;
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

public class UpgradeScriptV961  implements Runnable {
	/**
	 * Identifier passed to every action item this script adds.
	 */
	final public static String UPGRADE_ID = "V" + UpdateConsts.VERSION_BARE + "_UPGRADE";
	/**
	 * Set by main for any node id other than UpgradeMain_01; volatile because other threads read
	 * it.
	 */
	public static volatile boolean m_isProxyUpgrade = false;
	/**
	 * Set first thing in main, marking this JVM as the upgrade-script process.
	 */
	public static volatile boolean m_isUpgradeScriptJvm = false;
	private boolean m_isMain;

	public UpgradeScriptV961(boolean isMain,boolean runningCliMode) {
		m_isMain = isMain;
	}
	@Override
	public void run() {
		try {
			log("Starting upgrade script");
			doWorkSafe();
			log("Upgrade script 9.6.3 completed successfully");
			System.exit(0);
		} catch (Throwable e) { // and not Error, or outOfMemory wont write anything
			log("Upgrade script failed:");
			PssInternalException.printMessageStackTrace(e, System.out);

			UpgradeLogger.getLogger().severe(new PssInternalException(e));
			System.exit(1);
		}
	}

	/**
	 * Writes to stdout with a timestamp prefix.
	 */
	public static void log(String message)
	{
		System.out.println(new EnhancedTime().getTimeForTextMessage() + " " + message);
	}

	/**
	 * The marker file is written whenever doUpgrade returns, including when it skipped. The wait
	 * after the agent start uses the same 120-second polling as before the upgrade.
	 */
	private void doWorkSafe() throws PssInternalException {
		doUpgrade();
		new EnhancedFile("./products/i3fp/upgrade/done9.6.3.txt").createWithTimestampData();
		log("Starting i3fp");
		new I3fpAgentInstallAndStart().doWork();
		waitForListener();
	}

	private void doUpgrade() throws PssInternalException {
		// Because the marker is created only after a complete doUpgrade, a failed run repeats
		// every step on the next start, while a finished run goes straight to starting the agent.
		if (new File("./products/i3fp/upgrade/done9.6.3.txt").exists()) {
			log("Upgrade already run, skipping");
			return;
		}
		// The listener is started and verified before the steps below run, and it is stopped only
		// after they finish.
		startLocalListener();
		waitForListener();
		// Registry folders are copied before the sync and upgrade steps run.
		backup();
		new RegistrySync().sync();
		log("Handle sync");
		new HandleSync(m_isMain).doWork();
		
		new DdmlFixer().doWork();
		log("Handle schema updates");
		// The proxy comes from the site configuration's local DB server.
		DbProxy proxy = new SiteConfigParms().getLocalDbServer().getProxy();
		new SchemaUpgrade(proxy,m_isMain).doWork();
		new I3RegistryUpgrade(getDistributionFolder()).doWork();
		addActionItems();
		removeOldDistributionSourceFolders();
		stopLocalListener();
		createRestartIndication();
	}
	
	/**
	 * A non-main node uses the relative folder "distribution"; the main node uses the registry
	 * setting plus "/installer".
	 */
	private String getDistributionFolder() throws PssInternalException {
		if (! m_isMain) {
			return "distribution";
		}
		return SetupRegistrySettings.getInstance().getSetting("distribution-source-location") + "/installer";
	}

	/**
	 * Main only: recursively deletes each entry of the distribution source root whose name
	 * contains "v950".
	 */
	private void removeOldDistributionSourceFolders() throws PssInternalException {
		if (! m_isMain) {
			return;
		}
		File[] files = (new File(DistributionSource.getInstance().getFolderRoot())).listFiles();
		for (File f : files) {
			if (f.getName().contains("v950")) {
				new LocalFilesUtility().deleteFileRecursive(f.getPath());
			}			
		}
	}

	/**
	 * The file holds only an empty placeholder root element.
	 */
	private void createRestartIndication() throws PssInternalException {
		// write the restart result file
		Element element = new Element("dummy");
		new XmlPrinter(element).print("./products/i3fp/update/restart/result.xml");
	}

	/**
	 * Main only: sets the main-thread flag before the database work of adding the action item.
	 */
	private void addActionItems() throws PssInternalException {
		if (! m_isMain) {
			return;
		}
		MainThread.setMainThread(true); // DB SCRIPT DONE
		addDormantActionItem();
	}

	/**
	 * Adds the UI message only when the dormant feature is in use.
	 */
	private void addDormantActionItem() throws PssInternalException {
		if (! DormantActionItem.isDormantUsed()) {
			return;
		}
		UiMessage uiMessage = new UiMessage(17752, "recreate template listener");
		addActionItemOnMain(uiMessage);
	}

	private void addActionItemOnMain(UiMessage uiMessage) throws PssInternalException {
		// The item is attached to the main infrastructure installation with origin UPDATE.
		DbInstallation installation = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation();
		ActionItem actionItem = new ActionItem(installation, null, ActionItemOrigin.UPDATE, UPGRADE_ID, uiMessage, null);
		actionItem.add();
	}

	/**
	 * The main node also backs up the main registry proxies; every node backs up the
	 * infrastructure registry into backup_9.6.3/<name>.
	 */
	private void backup() throws PssInternalException {
		if (m_isMain) {
			backupFolder("./products/i3fp/main/registry_proxies","main_registry");
		}
		backupFolder("./products/i3fp/registry","infra_registry");
	}

	private void backupFolder(String folderName, String backupName) throws PssInternalException {
		String targetFolder = "./products/i3fp/upgrade/backup_9.6.3/" + backupName;
		new LocalFilesUtility().copyFileRecursive(folderName, targetFolder,false,false);
	}

	/**
	 * Polls every 2 seconds with a fresh SiteConfigParms and logs each failure. Once 120 seconds
	 * have passed, the next failure is wrapped and thrown. For example, attempts near t=0, 2, 4 …
	 * fail until one succeeds or a failure comes after 120 s.
	 */
	private void waitForListener() throws PssInternalException {
		log("Waiting for listener to start");
		long endTime = System.currentTimeMillis() + 1000 * 120;
		while (true) {
			try {
				SiteConfigParms siteConfigParms = new SiteConfigParms();
				new CommunicationVerifier().verifyListener(siteConfigParms.getI3FPServerAddress(), siteConfigParms.getI3FPServerPort());
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > endTime) {
					throw new InfraException(e,"timeout waiting");
				}
				log("listener did not start yet, ignoring error, and keep waiting\n" +
						"Ignored error ===>\n" + PssInternalException.getMessageStackTrace(e, true) + "===\n");
				EnhancedTime.sleep(1000 * 2);
			}
		}
	}

	/**
	 * The communication flags are set before the listeners start; inMain is set only on the main
	 * node.
	 */
	private void startLocalListener() throws PssInternalException {
		log("Starting local listener");
		CommunicationForI3FP.inI3FP = true;
		MainThread.setMainThread(true); // DB SCRIPT DONE
		if (m_isMain) {
			CommunicationForI3FP.inMain = true;
		}
		String infra = RegisteredProductInfrastructure.PRODUCT_CODE.getCode();
		new PreciseServer(infra).startListeners();
	}

	/**
	 * Attaches to the listeners already running for the infrastructure product code, stops them,
	 * and then clears inI3FP.
	 */
	private void stopLocalListener() throws PssInternalException {
		log("Stopping local listener");
		PreciseServer preciseServer = new PreciseServer(RegisteredProductInfrastructure.PRODUCT_CODE.getCode());
		preciseServer.attach();
		preciseServer.stopListeners();
		CommunicationForI3FP.inI3FP = false;
	}

	/**
	 * Expects at least two arguments; with fewer, array access throws before the script thread
	 * starts.
	 */
	public static void main(String[] args) throws Exception {
		m_isUpgradeScriptJvm = true;
		System.setProperty("logging.uselocal", "true");
		ThreadGroup logThreadGroup = new LogThreadGroupExtension("infra.upgrade_to_" + UpdateConsts.VERSION_BARE,RegisteredProductInfrastructure.PRODUCT_CODE.getCode(),InstallationCode.FOCAL.getCode(),null,null);
		Logger.init("infra.i3fp.controller", new I3LoggerWrapper(UpgradeLogger.getLogger())); // can not use static member since static initialized to null when new jvm starts
		String id = args[0];
		boolean isMain = false;
		if (id.equals("UpgradeMain_01")) {
			isMain = true;
		} else {
			m_isProxyUpgrade = true;
		}
		String options = args[1];
		boolean runningCliMode = false;
		if (options.equals("CLI")) {
			runningCliMode = true;
		}
		// main returns right after this; the process ends through System.exit in run.
		new Thread(logThreadGroup,new UpgradeScriptV961(isMain,runningCliMode)).start();
	}
}

/*
 * Performs the main upgrade step on a server: install stops all agents, removes old registry
 * folders, extracts product packages, and then branches on whether the infrastructure main
 * component is installed here. On the main server it prunes downtime data, adds a reopen-GUI
 * action item, clears old update folders and finally redoes the alerts self attach. On other
 * servers it resets setup and sync registry values, transfers FOCAL packages and restarts the BA.
 * Both paths then run the ASD upgrade and the UpgradeBa handlers. Pre-action items are delegated
 * to UpgradeBa, and 3 GiB of disk space is requested.
 */
package com.sydalia.infra.upgrade.v96xToV963.updates;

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

	public void initialize(Element install_step_with_params) throws PssInternalException {
	}
	
	public void createPreActionItems(InterfaceUpdateClassUtilities uc) throws PssInternalException {
		UpgradeBa.handlePreActionItems(uc);
	}

	public void install(InterfaceUpdateClassUtilities uc) throws PssInternalException {
		// All agents on this server are stopped before any files or registry entries are touched.
		uc.agentsStopAllOnCurrentServer(true,true);
		deleteOldRegistry(uc);
		DbServer server=DbServer.loadById(uc.getCurrentServerId(),true);
		// Whether this is the main server is read once, before packages are extracted, and that
		// result drives both branches below.
		boolean isMain=RegisteredProductInfrastructure.TYPE_MAIN.isInstalled(server,false);
		
		extractProxyFiles(uc);
		if (isMain) {
			updateDowntime(uc);
			addCloseGuiActionItem(uc);
			deleteOldUpdates(uc);
		} else {			
			upgradeProxy(server, uc);
		}	
		upgradeAsd(uc,server);
		UpgradeBa.handleBa(uc);
		UpgradeBa.handleNonInfraAgents(uc);
		// The alerts self attach runs only on the main server and only after the BA handlers.
		if (isMain) {
			handleAlertsAttach(uc);
		}
	}

	/**
	 * Each top-level entry of the distribution root is checked by name, and entries matching
	 * neither rule are left alone.
	 */
	private void deleteOldUpdates(InterfaceUpdateClassUtilities utilities) throws PssInternalException {
		String root=DistributionSource.getInstance().getFolderRoot();
		File[] files = new File(root).listFiles();
		for (File file : files) {
			deleteOldUpdateIfRequired(utilities, file);
		}
	}

	private void deleteOldUpdateIfRequired(InterfaceUpdateClassUtilities utilities, File file) throws PssInternalException {
		// The installer_ prefix is tested first, so a name like installer_950_x is removed
		// entirely rather than selectively.
		if (file.getName().startsWith("installer_")) {
			deleteOldUpdate(utilities, file, true);
			return;
		}
		if (file.getName().contains("_901_") || file.getName().contains("_0901_") || file.getName().contains("_950_") || file.getName().contains("_951_") || file.getName().contains("_952_")|| file.getName().contains("_953_")) {
			deleteOldUpdate(utilities, file, false);
			return;
		}
	}

	private void deleteOldUpdate(InterfaceUpdateClassUtilities utilities, File file, boolean all) throws PssInternalException {
		if (all) {
			utilities.logMessage("deleting entire folder " +file.getAbsolutePath());
			new LocalFilesUtility().deleteFileRecursive(file.getAbsolutePath());
		} else {
			utilities.logMessage("deleting selective folder " +file.getAbsolutePath());
			// Selective deletion keeps .txt and .xml entries and deletes every other direct child.
			// A null listing, as for a plain file, ends the call.
			File[] files = file.listFiles();
			if (files == null) {
				return;
			}
			for (File sub : files) {
				if (sub.getName().endsWith(".txt") || sub.getName().endsWith(".xml")) {
					continue;
				}
				sub.delete();
			}
		}
	}

	private void extractProxyFiles(InterfaceUpdateClassUtilities uc) throws PssInternalException {
		// Eleven i3fp packages and six ini packages are extracted on every server, main or not.
		uc.packageExtractOnCurrentServer("psfs_i3fp_ALL.zip",true);
		uc.packageExtractOnCurrentServer("psis_i3fp_ALL.zip",true);
	    uc.packageExtractOnCurrentServer("psor_i3fp_ALL.zip",true);
	    uc.packageExtractOnCurrentServer("pspu_i3fp_ALL.zip",true);
	    uc.packageExtractOnCurrentServer("pspw_i3fp_ALL.zip",true);
	    uc.packageExtractOnCurrentServer("pssp_i3fp_ALL.zip",true);
	    uc.packageExtractOnCurrentServer("pssq_i3fp_ALL.zip",true);
	    uc.packageExtractOnCurrentServer("pssy_i3fp_ALL.zip",true);
	    uc.packageExtractOnCurrentServer("pstp_i3fp_ALL.zip",true);
	    uc.packageExtractOnCurrentServer("psud_i3fp_ALL.zip",true);
	    uc.packageExtractOnCurrentServer("psww_i3fp_ALL.zip",true);
	    
	    uc.packageExtractOnCurrentServer("psis_ini_ALL.zip",true);
	    uc.packageExtractOnCurrentServer("pssq_ini_ALL.zip",true);
	    uc.packageExtractOnCurrentServer("pssp_ini_ALL.zip",true);
	    uc.packageExtractOnCurrentServer("psor_ini_ALL.zip",true);
	    uc.packageExtractOnCurrentServer("pspf_ini_ALL.zip",true);
	    uc.packageExtractOnCurrentServer("pstp_ini_ALL.zip",true);
	}

	private void handleAlertsAttach(InterfaceUpdateClassUtilities uc) throws PssInternalException {
		// VC product indicators are deleted even when the self_attach.ind marker is missing, and
		// everything after the check runs only when the marker exists.
		deleteVcsMetrics();
		if (!new File("products/pulse/self_attach.ind").exists()) {
			return;
		}
		// The three indicator tables are backed up and emptied before attach runs once per proxy.
		deleteMetricsFromMainDb(uc);
		DbProxies proxies=DbProxies.loadAll(true);
		for (DbProxy proxy : proxies) {
			runSelfAttach(uc, proxy);
		}

	}

	private void runSelfAttach(InterfaceUpdateClassUtilities uc, DbProxy proxy) throws PssInternalException {
		try {
			String data = String.valueOf(proxy.getId());
			// The proxy id is the only data argument of the attach call.
			uc.runJavaScriptOnCurrentServer(AttachManager.class.getName(), null, new String[]{"attach" , data}, null,"","",RegisteredProductInfrastructure.PRODUCT_CODE.getCode(),InstallationCode.FOCAL.getCode(),300000);
		} catch (Exception e) {
			// a failed attach is only an error if no parent indicators exist
			I3DbFreeQuery query= new I3DbFreeQuery("select * from MN_PUPI_PARENT_INDICATORS");
			if (query.getNext()==null) {
				query.free();
				throw new InfraException(e,"Alerts self attach failed");
			} 
			// When parent indicators are present, the exception is swallowed and the loop moves on
			// to the next proxy.
			query.free();
		}
	}

	private void deleteMetricsFromMainDb(InterfaceUpdateClassUtilities uc) throws PssInternalException {
		// Backups are taken before the deletes below, so the removed rows remain in the BCK_
		// tables.
		backUpTable("MN_PUPI_PARENT_INDICATORS",uc);
		backUpTable("MN_PUIS_INDICATOR_SETTINGS",uc);
		backUpTable("MN_PUIN_INDICATORS",uc);

		String query="delete from MN_PUPI_PARENT_INDICATORS";
		new I3DbFreeQuery(query).free();
		query="delete from MN_PUIS_INDICATOR_SETTINGS";
		new I3DbFreeQuery(query).free();
		query="delete from MN_PUIN_INDICATORS";
		new I3DbFreeQuery(query).free();
	}

	private void backUpTable(String tableName, InterfaceUpdateClassUtilities uc ) throws PssInternalException {
		// For example, MN_PUIN_INDICATORS is copied to BCK_MN_PUIN_INDICATORS, and a backup from
		// an earlier run is dropped and replaced.
		String backupTableName="BCK_"+tableName;
		try {
			String query="drop table "+backupTableName;
			new I3DbFreeQuery(query).free();
		} catch (Exception e) {
			// A failed drop, as when no backup exists yet, is logged and ignored.
			uc.logMessage("ignoring error while dropping temp table " + backupTableName + e.getMessage());
		}
		String query="create table "+backupTableName+" as (select * from "+tableName+")";
		if (uc.getPwType().equals("mssql")) {
			// SQL Server has no CREATE TABLE AS, so for the mssql type the copy uses SELECT INTO.
			query="select * into "+backupTableName+" from "+tableName;
		}
		new I3DbFreeQuery(query).free();

	}

	private void deleteVcsMetrics() throws PssInternalException {
		String query="delete from MN_PUIN_INDICATORS where PUIN_PRODUCT_TYPE = 'VC'";
		new I3DbFreeQuery(query).free();
	}

	private void updateDowntime(InterfaceUpdateClassUtilities uc) throws PssInternalException {
		String path="/registry/products/infrastructure/downtime/settings/history-days";
		// When no history-days value is stored, 7 is used and written back. A non-numeric value
		// makes Integer.parseInt throw NumberFormatException.
		String temp = QuickRegistry.getValueIgnoreNotFound(path);
		if (temp == null) {
			temp = "7";
			QuickRegistry.setValue(path,temp);
		}
		int days = Integer.parseInt(temp);
		 //delete all the invalid
		String query="delete from MN_INDC_DOWNTIME_CALENDAR where INDC_DELETED = 'T'";
		uc.queryMainFree(query);

		// For example, with 7 days the cutoff is now minus 604800000 ms, formatted in GMT without
		// milliseconds to match the TO_DATE pattern below.
		String lastTime=PsDateFormat.formatGMTNoMilliseconds(System.currentTimeMillis()-days*86400000L);

		// Only calendar entries of recurring rules that ended before the cutoff are removed here.
		// Entries of rules with a null recurrence type are kept by this query.
		query=" delete from MN_INDC_DOWNTIME_CALENDAR where INDC_INDR_ID in (select INDR_ID from MN_INDR_DOWNTIME_RULES where INDR_REOCCURING_TYPE is not null) " +
                " and INDC_END_TIME < {pss TO_DATE('"+lastTime+"','YYYY-MM-DD HH24:MI:SS')}";
		uc.queryMainFree(query);
	}

	private void upgradeAsd(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException {
		int asdId=server.getProxy().getId();
		String[] args= new String[]{Integer.toString(asdId)};
		// The ASD upgrade class is run from psuiUtil.jar with this server's proxy id as its single
		// argument.
		uc.runJavaScriptOnCurrentServer("com.sydalia.tomcat.upgrade.UpgradeASD95","java/lib/psuiUtil.jar",args,null,"dummy", "dummy", "IN", "FP",0);
	}

	private void addCloseGuiActionItem(InterfaceUpdateClassUtilities uc) throws PssInternalException {
		UiMessage reopenUiAI=new UiMessage(23049);
		// Action item message 23049 is attached to the infrastructure main installation of this
		// server.
		uc.actionItemCreateForCurrentServer(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(),RegisteredProductInfrastructure.INSTALLATION_MAIN.getCode(),reopenUiAI);
	}

	private void deleteOldRegistry(InterfaceUpdateClassUtilities uc) throws PssInternalException {
		// Both folders are removed from the registry tree on local disk, not through
		// QuickRegistry.
		new LocalFilesUtility().deleteFileRecursive("./products/i3fp/registry/products/infrastructure/logger/settings/old");
   		new LocalFilesUtility().deleteFileRecursive("./products/i3fp/registry/products/infrastructure/setup/products_old");
   	}

	private void upgradeProxy(DbServer server, InterfaceUpdateClassUtilities uc) throws PssInternalException {
		// The registry is reset first, then packages are transferred, and only then are the
		// upgrade packages extracted and the BA restarted with its indication file.
		cleanSetupDistributionRegistry(uc);
		cleanSyncRegistry(uc, server);
		transferFilesToServer(server,uc);
		uc.packageExtractOnCurrentServer("psin_upgrade_ALL.zip", true);		
		// The second package is chosen by OS flavor: for example, a flavor value X gives
		// psin_upgrade_X.zip.
		uc.packageExtractOnCurrentServer("psin_upgrade_" + uc.getServerDetailsCurrent().getOsFlavor() + ".zip", true);		
		String indicationFile = "./infra/patch-scripts/restart_i3fp_result.txt";
		uc.restartBaOnCurrentServer("dummy", "UpgradeProxy", "01", 1200000L, indicationFile);
	}

	private void cleanSyncRegistry(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException {
        int proxyId=server.getProxy().getId();
        String value = QuickRegistry.getValueIgnoreNotFound("/registry/products/infrastructure/sync/settings/proxy-template-postfix", proxyId);
        // The proxy-specific postfix is overwritten with an empty string only when it holds a
        // value, so a null or empty value leaves the registry untouched.
        if (new EnhancedString(value).isEmptyOrNull()) {
        	return;
        }
        QuickRegistry.setValue("/registry/products/infrastructure/sync/settings/proxy-template-postfix","",proxyId);
	}

	private void cleanSetupDistributionRegistry(InterfaceUpdateClassUtilities uc) throws PssInternalException {
		String rootPath="/registry/products/infrastructure/setup/distribution";
		// The distribution subtree is deleted recursively and recreated as an empty folder before
		// the local cache update runs.
		uc.registryDelete(rootPath,true);
		uc.registryCreateDir(rootPath);
		new CacheUpdate().updateLocalOnly();		
	}

	private void transferFilesToServer(DbServer server, InterfaceUpdateClassUtilities uc) throws PssInternalException {
		FilesHandler filesHandler=new FilesHandler(server);
		Collection<String> list = getFilesForI3fp(server);
		for (String packageName : list) {
			// Disabled packages are skipped with no GUI update, staging or transfer.
			if (TransferredFile.isFileDisabled(packageName)) {
				continue;
			}
			UiMessage uiMessage=new UiMessage(17750, "transferring");
			uiMessage.setParameter("file", packageName);
			uiMessage.setParameter("server",server.getName());
			// Each package gets GUI message 17750 naming the file and server. It is then staged,
			// resolved for this server's proxy through the distribution source, and transferred.
			uc.guiUpdateDescription(uiMessage);
			uc.packageCopyToStaging(packageName, true);
			File file=DistributionSource.getInstance().getFile(server.getProxy(),packageName,null, true);
			filesHandler.transferFile(file.getPath(), packageName);		
		}
	}

	private Collection<String> getFilesForI3fp(DbServer server) throws PssInternalException {
		SetupProcessFramework process= new SetupProcessFramework();
		process.init(new Parameters(),null);
		// A HashSet merges the file names of both FOCAL types, so a package shared by them is
		// transferred once, in no fixed order.
		HashSet<String> files= new HashSet<>();
		getFilesForType(process, files,server, RegisteredProductInfrastructure.TYPE_FOCAL);
		getFilesForType(process, files,server, RegisteredProductPw.TYPE_FOCAL);
		return files;
	}

	/**
	 * Adds the transferred file names of one component type on this server to the given set and
	 * returns that same set.
	 */
	private Collection<String> getFilesForType(SetupProcessFramework process, HashSet<String> files, DbServer server, ComponentInstallationType type) throws PssInternalException {
		ComponentInstallation installation= new ComponentInstallation(type, server);
		for (TransferredFile file : installation.getTransferredFiles(process).getAll()) {
			files.add(file.getFileName());
		}
		return files;
	}

	public void rollback(Throwable e , InterfaceUpdateClassUtilities uc) throws PssInternalException {
	}

	public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities uc) throws PssInternalException {
		// The 3L literal keeps the product in long arithmetic: 3 × 1024³ = 3221225472 bytes.
		return 3L*1024*1024*1024;
	}
}

/*
 * Runs the upgrade to 9.6.2 on the current server. install() records GUI or CLI mode in a system
 * property, which restart() later reads to re-launch the script in the same mode. installWorker()
 * then does the steps in a fixed order: it checks for the verifier's completion marker, backs up
 * registry data and action items, renames the old distribution folder and resets its registry
 * entry, stops agents and extracts the upgrade zips. It then writes the installer path to a text
 * file and copies the package list to staging. In GUI mode the staging copy pulls packages from
 * the CD rather than from the update package.
 */
package com.sydalia.infra.upgrade.v96xToV962;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.api.UpdateClassUtilities;
import com.sydalia.shared.util.backup.BackupParameters;
import com.sydalia.shared.util.backup.BackupService;
import com.sydalia.shared.util.backup.BackupTask;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.update.InterfaceUpdateClassRestart;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import java.io.File;
import java.util.List;

import org.jdom.Element;

public class UpgradeMain implements InterfaceUpdateClassRestart {

	/**
	 * The full version is passed as the CD version for staged files, while the bare form is used
	 * in folder names, file names and the verifier message.
	 */
	public static String TARGET_VERSION_FULL = "9.6.2";
	public static String TARGET_VERSION_BARE = "962";
	
    /**
     * Written by install() and read by restart(), so the mode survives between the two calls
     * within one JVM.
     */
    private static String IS_GUI_MODE_PROPERTY = "IS_GUI_MODE";
    
    /**
     * Initialize.
     */
	public void initialize(Element configuration) throws PssInternalException {

    }

	/**
	 * Get space required.
	 */
	public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities helper) throws PssInternalException {
        // Casting 3 to long first keeps the whole product in long arithmetic; 3 * 1024^3 =
        // 3,221,225,472 would overflow an int.
        return (long) 3 * 1024 * 1024 * 1024;
    }
    
	/**
	 * Create pre action items.
	 */
	public void createPreActionItems(InterfaceUpdateClassUtilities helper) throws PssInternalException {

	}
    
    /**
     * Rollback.
     */
    public void rollback(Throwable exception, InterfaceUpdateClassUtilities helper) throws PssInternalException {

	}

    public void restart(InterfaceUpdateClassUtilities helper) throws PssInternalException {
        
        String mode = "GUI";
        
        // If install() never set the property, getProperty returns null and new Boolean(null) is
        // false, so the mode falls back to CLI; any value other than "true" (case-insensitive)
        // does the same.
        String isGuiMode = System.getProperty(IS_GUI_MODE_PROPERTY);
        if (new Boolean(isGuiMode) == false)
            mode = "CLI";
        helper.runAnotherUpdateScriptOnCurrentServerSetupApi("UpgradeMain", "01", mode, mode, "IN", "MN", 0);
    }   
    
    /**
     * Install.
     */
    public void install(InterfaceUpdateClassUtilities helperInterface) throws PssInternalException {
    		
        UpdateClassUtilities helper = (UpdateClassUtilities) helperInterface;
        
        // The mode is stored as "true" or "false" so that restart() can rebuild it.
        boolean guiMode = GuiApi.isGuiMode(helper.getGuiApi());
        System.setProperty(IS_GUI_MODE_PROPERTY, String.valueOf(guiMode));

        KeepSession keepSession = null;
        // The KeepSession thread runs only in GUI mode; the finally block stops it whether
        // installWorker completes or throws.
        if (guiMode == true) {
            keepSession = new KeepSession(helper);
            new Thread(keepSession).start();
        }

        try {
            installWorker(helper);
        }
        finally {
            if (keepSession != null)
                keepSession.stop();
        }
    }

    /**
     * Installer worker.
     */
    private void installWorker(UpdateClassUtilities helper) throws PssInternalException {
        
    	// The verifier check comes first, so a missing marker aborts before any backup, rename or
    	// extraction has touched the system.
    	checkVerifierRun();

     	backup();
     	
     	renameDistributionSource(helper);
     	
        // Agents are stopped before the zips are extracted over their files.
        helper.agentsStopAllOnCurrentServer(true, true);
         
        helper.packageExtractOnCurrentServer("psin_upgrade_ALL.zip", true);

        // The OS flavor selects the platform zip, e.g. "WIN" gives psin_upgrade_WIN.zip, which is
        // extracted after the common ALL zip.
        helper.packageExtractOnCurrentServer("psin_upgrade_" + helper.getServerDetailsCurrent().getOsFlavor() + ".zip", true);

        saveDistributionSource(helper);
        
        copyToStaging(helper);
    }
	
    /**
     * Check that verifier was run. If not throw exception.
     */
    private void checkVerifierRun() throws PssInternalException {

    	
    	// The marker file's existence is the only condition checked; its contents are not read.
    	if (new File(UpgradeTo962Verifier.COMPLETE_INDICATION).exists())
    		return;
    	
    	InfraException exception = new InfraException(11100, "verifier must be run");
    	
    	exception.setParameter("details", "Unable to start upgrade. Before starting upgrade, you must run the upgrade verifier. Follow the instructions at http://portal.example/upgrade-verifier-v" + TARGET_VERSION_BARE
    			+ ", and then reapply the upgrade.");
    	
    	throw exception;
    }
    
    /**
     * Write the installer folder path to distribution_source.txt.
     */
    private void saveDistributionSource(InterfaceUpdateClassUtilities helper) throws PssInternalException {
    	
		String installerPath = DistributionSource.getFolderRootDirect();
		
		// On "WIN" separators are turned into backslashes and "\installer\" is appended; on any
		// other flavor they become forward slashes and "/installer/" is appended.
		if (helper.getServerDetailsCurrent().getOsFlavor().equals("WIN")) {
			
			installerPath = (new EnhancedString(installerPath).replaceAll("/", "\\"));
			installerPath += "\\installer\\";
			
		} else {
			
			installerPath = (new EnhancedString(installerPath).replaceAll("\\", "/"));
			installerPath += "/installer/";
		}
		
		LocalFilesUtility localFilesUtility = new LocalFilesUtility();

		// The path is relative, so the file lands under the process's working directory.
		localFilesUtility.createFileWithData(
				new File("./infra/patch-scripts/distribution_source.txt"),
				installerPath);
    }

    /**
     * Get all action items to backup folder.
     */
    private void printAllActionItems() throws PssInternalException {
    	
        ActionItems actionItems = ActionItems.getAllItems();

        // The folder is created so that list() can write the XML into it; mkdirs' result is not
        // checked.
        new File("./products/i3fp/upgrade").mkdirs();
        
        // The list is produced with the admin user's permissions, e.g. into
        // action_items_before_v962_upgrade.xml.
        int userId = Users.loadUserByName("admin", true).getKey();
        
        actionItems.list("products/i3fp/upgrade/action_items_before_v" + TARGET_VERSION_BARE + "_upgrade.xml", new UserPermissionsManager(userId));
    }

    /**
     * Rename the distribution source folder, keeping the old one, and reset its registry entry.
     */
    private void renameDistributionSource(InterfaceUpdateClassUtilities helper) throws PssInternalException {
    	
        String oldDistributionDir = DistributionSource.getInstance().getFolderInstaller();
        
        // A trailing separator is removed so the suffix attaches to the folder name:
        // "/opt/dist/installer/" becomes "/opt/dist/installer_before_962".
        if (oldDistributionDir.endsWith("/") || oldDistributionDir.endsWith("\\"))
        	oldDistributionDir = oldDistributionDir.substring(0,oldDistributionDir.length() -1);
        
        File oldDistributionDirFile = new File(oldDistributionDir + "_before_" + TARGET_VERSION_BARE);
        
        // On a rerun where the renamed folder already exists, the method returns early, so the
        // first backup is kept and the registry reset is skipped too.
        if (oldDistributionDirFile.exists()) {
        	
        	// do not overwrite.
        	return;
        }
        
        // renameTo reports failure only through its false return, which is turned into an
        // InfraException carrying the same code as the verifier error.
        if (new File(oldDistributionDir).renameTo(oldDistributionDirFile) == false) {

        	String exceptionMessage = "Unable to rename " + oldDistributionDir + " to " + oldDistributionDirFile;
        	
            InfraException exception = new InfraException(11100, exceptionMessage);
            exception.setParameter("details", exceptionMessage);
            throw exception;
        }
        
        // The distribution registry subtree is deleted and recreated empty; the local cache is
        // then refreshed so later reads in this process see the empty entry.
        helper.registryDelete("/registry/products/infrastructure/setup/distribution", true);
        
        helper.registryCreateDir("/registry/products/infrastructure/setup/distribution");
        
        new CacheUpdate().updateLocalOnly();
    }

    /**
     * Backup data of Aggregator.
     */
    private void backup() throws PssInternalException {
    	
     	BackupTask.backup();
     	
        BackupService service = new BackupService();
        
        String baseLocation = "./products/i3fp/upgrade/backup";
        
        new File(baseLocation).mkdirs();
        
        // The two registry sources go into sibling subfolders "registry" and "registry_specific"
        // under baseLocation; the action items listing is written to its parent folder.
        service.backupData(BackupParameters.DEFAULT_REGISTRY_SOURCE_PATH, baseLocation, "registry");
        service.backupData(BackupParameters.DEFAULT_REGISTRY_SPECIFIC_SOURCE_PATH, baseLocation, "registry_specific");
        
        printAllActionItems();
    }

    /**
     * Copy all needed files to staging
     */
    private void copyToStaging(UpdateClassUtilities helper) throws PssInternalException {
        
        List<String> fileList;
        try {
            // Any failure while building the list is wrapped in InfraException, so callers only
            // see the declared exception type.
            fileList = new UpgradeFileExtract(true).getFiles();
            
        } catch (Exception e) {
        	throw new InfraException(e, "error getting files");
        }

        // The returned list is appended to in place, so it must be mutable.
        addBaPackages(fileList);

        doCopy(fileList, helper);
    }

    /**
     * Add needed BA packages.
     */
	private void addBaPackages(List<String> fileList) throws PssInternalException {
		// For each of six platform names the bare package and its zip are added, giving twelve
		// entries (on WIN the bare package is an .exe).
		fileList.add("psin_ba_AIX");
        fileList.add("psin_ba_AIX.zip");
        fileList.add("psin_ba_Linux");
        fileList.add("psin_ba_Linux.zip");
        fileList.add("psin_ba_HP-UX");
        fileList.add("psin_ba_HP-UX.zip");
        fileList.add("psin_ba_SunOS_x86");
        fileList.add("psin_ba_SunOS_x86.zip");
        fileList.add("psin_ba_SunOS");
        fileList.add("psin_ba_SunOS.zip");
        fileList.add("psin_ba_WIN.exe");
        fileList.add("psin_ba_WIN.zip");
	}

	/**
	 * Copy to staging area.
	 */
	private void doCopy(List<String> fileList, UpdateClassUtilities helper) throws PssInternalException {
		
		// The mode is re-read from the helper here rather than from the system property.
		if (GuiApi.isGuiMode(helper.getGuiApi())) {
		    doCopyGui(fileList, helper);
		}
		else {
		    for (String packageName: fileList)
		        helper.packageCopyToStaging(packageName, true);
		}
	}
	
	/**
	 * Copy install zips to staging area. Unlike packageCopyToStaging, which takes the zips from
	 * the update package, this takes them from the CD.
	 */
	private void doCopyGui(List<String> fileList, UpdateClassUtilities helper) throws PssInternalException {
		
		UpdateId updateId = new UpdateId(helper.getUpdateId());

		DbServer server = DbServer.loadById(helper.getCurrentServerId(), true);

		TransferredFiles transferredFiles = new TransferredFiles();
		
	    for (String packageName : fileList) {
            
	    	// Each package becomes a transfer entry against the main infrastructure's installed DB
	    	// server, taken from the version 9.6.2 CD and copied without extraction.
	    	TransferredFile transferredFile = new TransferredFile(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer(), null, packageName);
            transferredFile.setUpdateId(updateId);
            transferredFile.setGetFromCdInsteadOfUpdate(true);
            transferredFile.setExtract(false);
            
            transferredFile.setCdVersion(TARGET_VERSION_FULL);
            
            transferredFiles.addFile(transferredFile);
        }
		
		transferredFiles.setHandleErrors(false);
		// All files are sent in one batch through the current server's proxy; the update is
		// registered with the distribution source only after the transfer call returns.
		transferredFiles.prepareAndTransfer(helper.getGuiApi(), 0, FileExtractEventType.UPDATE, null, null, server.getProxy());
		
		DistributionSource.getInstance().addUpdate(server.getProxy(), updateId);
	}
}

/*
 * Update step for SQL collector installations. install runs four stages in order on the current
 * server: extract the packages, empty the data folder of each collector instance, run the storage
 * uninstall script, and then run the storage install script. Each instance's data path is built
 * from its instance name, with backslashes replaced by "$". The two script stages run their script
 * only if an ST/STMAP installation exists on this server, but each stage always creates its commit
 * item. Rollback and pre-action hooks are empty, and zero disk space is reported.
 */
package com.sydalia.sqlserver.v95updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileInfo;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.update.InterfaceUpdateInstance;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

import org.jdom.Element;

/**
 * Update class for SQL Collector installations: extracts the collector packages,
 * cleans the instance data folders and reinstalls the storage agent.
 *
 */
public class SqlCollector implements InterfaceUpdateClass
{

  public void rollback(Throwable t, InterfaceUpdateClassUtilities iiuu) throws PssInternalException
  {
      // Intentionally left blank.
  }

  public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities iiuu) throws PssInternalException
  {
    return 0;
  }

  public void createPreActionItems(InterfaceUpdateClassUtilities iiuu) throws PssInternalException
  {
      // Intentionally left blank.
  }

  public void initialize(Element element) throws PssInternalException {
      // Intentionally left blank
  }

  public void install(InterfaceUpdateClassUtilities iiuu) throws PssInternalException
  {
    // Uninstall runs before install, and both run after the data folders have been reset. An
    // exception from any stage stops the remaining stages.
    extractPackage(iiuu);
    deleteCollectorFiles(iiuu); 
    uninstallStorageAgent(iiuu);
    installStorageAgent(iiuu); 
  }

    private void extractPackage(InterfaceUpdateClassUtilities iiuu) throws PssInternalException {
	// only extract on current agent
		if(iiuu.getServerDetailsCurrent().getOsFlavor()==XmlTags.WIN) {
			// The two Windows collector packages are extracted only for the WIN flavor. The
			// all-platform package below is extracted on every flavor.
			iiuu.packageExtractOnCurrentServer("pssq_collector_WIN.zip",true);
			iiuu.packageExtractOnCurrentServer("psst_collector_WIN.zip",true);
		}
        iiuu.packageExtractOnCurrentServer("psst_collector_ALL.zip",true);
    }

    private void deleteCollectorFiles(InterfaceUpdateClassUtilities iiuu) throws PssInternalException {
        // Clean up all files in data dir
        Collection<InterfaceUpdateInstance> instances = iiuu.getInstallationInstances(XmlTags.SQL_PRODUCT,
                XmlTags.SQL_COL_INSTALL);
        // The instances are those of product "SQ" with installation type "SQCOL", taken from this
        // package's XmlTags.
        for (InterfaceUpdateInstance instance  : instances)
        {
            // Backslashes become "$" so that a named instance maps to one folder. For example,
            // instance "HOST\INST" gives "products/sql-server/HOST$INST/data".
            String url = "products/sql-server/" + instance.getInstanceName().replace('\\','$') + "/data";
            // The handler is rooted at "/server_id/<current server id>", so listing and deleting
            // act on the current server. A new handler is created for each instance.
            FilesHandler fh = new FilesHandler("/server_id/" + iiuu.getCurrentServerId(), true);
            Hashtable<String,FileInfo> filesData = (fh.listFiles(url)).getFiles();
            filesData.size();
            Set<String> fileNamesMap = filesData.keySet();
            for ( String fileName : fileNamesMap )
            {
                FileInfo fileInfo = filesData.get(fileName);
                // Only plain files directly under data are deleted here. Subfolders are skipped,
                // and four of them are rebuilt below.
                if (! fileInfo.isDirectory())
                {
                    fh.deleteFile(url + "/" + fileName);
                }
            }

            // Recreate the data sub folders empty
            iiuu.folderDeleteOnCurrentServerIfExists(url + "/PW");
            // Each of PW, Plans, Proc and Perf is deleted if present and then created again, so it
            // ends up existing and empty. Any other subfolder of data is left as it was.
            iiuu.folderCreateOnCurrentServer(url + "/PW");
            iiuu.folderDeleteOnCurrentServerIfExists(url + "/Plans");
            iiuu.folderCreateOnCurrentServer(url + "/Plans");
            iiuu.folderDeleteOnCurrentServerIfExists(url + "/Proc");
            iiuu.folderCreateOnCurrentServer(url + "/Proc");
            iiuu.folderDeleteOnCurrentServerIfExists(url + "/Perf");
            iiuu.folderCreateOnCurrentServer(url + "/Perf");
        }
    }
    /**
     * Uninstall storage agent
     *
     * @throws com.sydalia.shared.util.exception.PssInternalException
     */
    private void uninstallStorageAgent(InterfaceUpdateClassUtilities iiuu) throws PssInternalException {
        // 50 × 60 × 1000 = 3,000,000 milliseconds, passed as the script timeout.
        int timeoutMilliseconds = 50 * 60 * 1000; // 50 minutes

        // Checks for an installation with product "ST" and type "STMAP" on this server. Without
        // one, the script is skipped.
        if (iiuu.isInstallationOnCurrentServer("ST",
                "STMAP")) {
            // Runs update script "04" in the SQ/SQCOL installation context with the timeout
            // computed above.
            iiuu.runUpdateScriptOnCurrentServerWizardApi("04",
                                                            false,
                                                            null,
                                                            null,
                                                            XmlTags.SQL_PRODUCT, XmlTags.SQL_COL_INSTALL,
                                                            timeoutMilliseconds);
        }
        // Created whether or not the script ran.
        iiuu.commitCreateForCurrentServer("uninstallSQLStorageService");
    }

    /**
     * Install SQL Storage agent
     *
     * @throws PssInternalException
     */
    private void installStorageAgent(InterfaceUpdateClassUtilities iiuu)  throws PssInternalException
    {
        int timeoutMilliseconds = 50 * 60 * 1000; // 50 minutes

        // Same ST/STMAP check as in uninstallStorageAgent. If the uninstall script was skipped,
        // this script is skipped too.
        if (iiuu.isInstallationOnCurrentServer("ST", "STMAP"))
        {
            // Runs update script "05" in the SQ/SQCOL context with the same 3,000,000 ms timeout.
            iiuu.runUpdateScriptOnCurrentServerWizardApi("05",
                                                            false,
                                                            null,
                                                            null,
                                                            XmlTags.SQL_PRODUCT, XmlTags.SQL_COL_INSTALL, 
                                                            timeoutMilliseconds);
        }
        // Created whether or not the script ran.
        iiuu.commitCreateForCurrentServer("installSQLStorageService");
    }
}

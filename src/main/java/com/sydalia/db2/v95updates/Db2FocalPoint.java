/*
 * Installs the focal point files on the current server as one update step. install extracts the
 * flavor package and then the common package. On Windows it also registers a service with its
 * class path and JVM options. It then resets data folders for every product instance on the
 * current node's servers. Disk space is reported as zero, and the other lifecycle methods do
 * nothing.
 */
package com.sydalia.db2.v95updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.update.InterfaceUpdateInstance;

import org.jdom.Element;

public class Db2FocalPoint implements InterfaceUpdateClass {

	public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities util) throws PssInternalException {

		return 0;
	}

	public void initialize(Element config) throws PssInternalException {

	}

	public void install(InterfaceUpdateClassUtilities util) throws PssInternalException {

		// The name follows the OS flavor, so "UNIX" gives psud_fp_UNIX.zip.
		String flavorPackage = "psud_fp_" + util.getServerDetailsCurrent().getOsFlavor() + ".zip";
		util.packageExtractOnCurrentServer(flavorPackage, true);
		util.packageExtractOnCurrentServer("psud_fp_ALL.zip", true);

		if ("WIN".equals(util.getServerDetailsCurrent().getOsFlavor())) {
			// The class-path and jvm-options arguments are passed as XML fragments for the service
			// definition.
			util.serviceUpdateInit("products/db2/bin/psud_focal_init.xml", flavorPackage,
					"<class-path>java/lib/psud*.jar;java/lib/pspd*.jar;java/lib/psin*.jar;java/3rd_party/*.jar;java/lib/pssp*.jar;java/lib/psai*.jar;java/lib/psdb*.jar</class-path>",
					"<jvm-options><option>-DSystemDir=%windir%</option></jvm-options>", true);
		}

		this.deleteCollectorFiles(util);
	}

	private void deleteCollectorFiles(InterfaceUpdateClassUtilities util) throws PssInternalException {
		// Each folder is deleted and created again to empty it. The server's symmetrx/data folder
		// is reset once per instance, so it is reset again for each instance on the same server.
		for (InterfaceUpdateInstance instance : util.getInstancesOnCurrentNodeServers(XmlTags.DB2_PROD)) {
			util.folderDeleteOnCurrentServerIfExists("products/db2/fp/" + instance.getInstanceServerName() + "/"
					+ instance.getInstanceName() + "/data");
			util.folderCreateOnCurrentServer("products/db2/fp/" + instance.getInstanceServerName() + "/"
					+ instance.getInstanceName() + "/data");
			util.folderDeleteOnCurrentServerIfExists(
					"products/db2/fp/" + instance.getInstanceServerName() + "/symmetrx/data");
			util.folderCreateOnCurrentServer("products/db2/fp/" + instance.getInstanceServerName() + "/symmetrx/data");
		}
	}

	public void createPreActionItems(InterfaceUpdateClassUtilities util) throws PssInternalException {

	}

	public void rollback(Throwable t, InterfaceUpdateClassUtilities util) throws PssInternalException {

	}
}

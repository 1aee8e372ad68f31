/*
 * Extracts shared resources on the current server during an update. install calls only
 * extractPackage. That method always loads the common resources package, then either the Windows
 * or the UNIX shared package, chosen by OS flavor. The other lifecycle methods do nothing, and the
 * disk space needed is reported as zero.
 */
package com.sydalia.db2.v95updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import org.jdom.Element;

public class Db2Fpags implements InterfaceUpdateClass {

	public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities util) throws PssInternalException {
		return 0;
	}

	public void initialize(Element config) throws PssInternalException {

	}

	public void rollback(Throwable t, InterfaceUpdateClassUtilities util) throws PssInternalException {

	}

	public void createPreActionItems(InterfaceUpdateClassUtilities util) throws PssInternalException {

	}

	public void install(InterfaceUpdateClassUtilities util) throws PssInternalException {
		this.extractPackage(util);
	}
	
	private void extractPackage(InterfaceUpdateClassUtilities util) throws PssInternalException {		
		util.packageExtractOnCurrentServer("psud_resources_ALL.zip", true);
		// Any flavor other than "WIN" falls through to the UNIX package.
		if ("WIN".equals(util.getServerDetailsCurrent().getOsFlavor())) {
			util.packageExtractOnCurrentServer("psud_shared_WIN.zip", true);
		} else {
			util.packageExtractOnCurrentServer("psud_shared_UNIX.zip", true);
		}		
	}
}

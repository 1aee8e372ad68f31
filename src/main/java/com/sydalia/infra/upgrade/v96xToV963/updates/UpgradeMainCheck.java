/*
 * Guards the upgrade: createPreActionItems passes only when the marker file done9.6.3.txt exists
 * under products/i3fp/upgrade, and otherwise throws an InfraException asking to rerun the upgrade
 * script.
 */
package com.sydalia.infra.upgrade.v96xToV963.updates;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import java.io.File;

import org.jdom.Element;

public class UpgradeMainCheck implements InterfaceUpdateClass {

	public void initialize(Element install_step_with_params) throws PssInternalException {
	}

	public void createPreActionItems(InterfaceUpdateClassUtilities uc) throws PssInternalException {
		if (new File("./products/i3fp/upgrade/done9.6.3.txt").exists()) {
			return;
		}

		// Message 11296 is used on Unix machines and 11297 elsewhere, so the text matches the
		// platform.
		int message=11297;
		if (new LocalOsDetails().isUnixMachine()) {
			message=11296;
		}
		throw new InfraException(message ,"rerun upgrade script");
	}

	public void install(InterfaceUpdateClassUtilities uc) throws PssInternalException {
	}

	public void rollback(Throwable e , InterfaceUpdateClassUtilities uc) throws PssInternalException {
	}

	public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities uc) throws PssInternalException {
		return 0L;
	}
}

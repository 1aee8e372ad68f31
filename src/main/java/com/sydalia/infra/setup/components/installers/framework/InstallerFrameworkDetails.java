/*
 * For each UI language, fills in two framework detail constants on the local proxy: a date line
 * and the distribution path read from the registry. Each constant is written only while its
 * current value is the text Unknown, so later installs or edits leave values that are already set
 * alone. Edit repeats install, uninstall does nothing, and every estimate is zero.
 */
package com.sydalia.infra.setup.components.installers.framework;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.File;
import java.util.LinkedList;

public class InstallerFrameworkDetails extends InstallerComponent {

    public InstallerFrameworkDetails(SetupProcess setupProcess, ComponentInstallation componentInstallation)
	    throws PssInternalException {
	super(setupProcess, componentInstallation);
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException {
	return 0;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException {
	return 0;
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException {
	return 0;
    }

    @Override
    protected void doInstall() throws PssInternalException {
	final LinkedList<UiLanguage> languages = UiLanguage.getLanguages();

	for (UiLanguage language : languages) {
	    final UiMessageConstants cnst = new UiMessageConstants(language);

	    // Stays Unknown when the extracted help folder is absent; otherwise it becomes that
	    // folder's last-modified time.
	    String documentationDate = "Unknown";
	    final File documentation = new File("distribution/psui_help_ALL.zip_extracted");

	    if (documentation.exists()) {
		documentationDate = new EnhancedTime(documentation.lastModified()).getTimeForTextMessage();
	    }

	    // Combines the current time with the help package date, for example the current time
	    // followed by Help package Unknown when the folder is missing.
	    String distributionDate_DocumentationDate = new EnhancedTime().getTimeForTextMessage() + " Help package "
		    + documentationDate;
	    updateConst(cnst, "IN_FW_DETAILS_DATE", distributionDate_DocumentationDate);

	    String distributionPath = QuickRegistry.getValue("/registry/products/infrastructure/setup/cd-path/location");
	    updateConst(cnst, "IN_FW_DETAILS_PATH", distributionPath);
	}

    }

    private void updateConst(UiMessageConstants cnst, String fullConstantCode, String value)
	    throws PssInternalException {
	String cnstValue = cnst.getConstant(fullConstantCode);
	// Any value other than Unknown is treated as already set and left unchanged.
	if (!cnstValue.equals("Unknown")) {
	    return;
	}
	// The constant is written under the IN group on the local proxy.
	cnst.setConstantOnLocalProxy("IN", fullConstantCode, value);

    }

    @Override
    protected void doUninstall() throws PssInternalException {

    }

    @Override
    protected void doEdit() throws PssInternalException {
	// Re-running install fills in only the constants that are still Unknown.
	doInstall();
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException {
	return InstallerPriority.INSTALL_NORMAL;
    }

}

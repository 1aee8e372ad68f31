/*
 * Deletes the focal product's uninstall action item during an uninstall by passing the focal
 * product code and the setup's proxy to the shared removeActionItem helper. It skips the deletion
 * when the component-still-active parameter is true. Install and edit do nothing, and every
 * estimate is zero.
 */
package com.sydalia.infra.setup.components.installers.focal;

import com.sydalia.infra.setup.components.installers.instance.InstallerFocalOptionalUninstallActionItem;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerFocalCompleteUninstallActionItemRemove extends InstallerProcessOnce {

    public InstallerFocalCompleteUninstallActionItemRemove(SetupProcess setupProcess)
	    throws PssInternalException {
	super(setupProcess);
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
    }

    @Override
    protected void doUninstall() throws PssInternalException {
	// While the component is still active, the uninstall action item must stay, so return before
	// touching it; the parameter defaults to false, so removal is the normal path.
	if (getParameters().getParameterValueAsBooleanWithDefault("component-still-active", false)) {
	    return;
	}
	// The cast requires this installer to run inside a SetupProcessIndepthFocal; any other process
	// type raises ClassCastException here.
	final SetupProcessIndepthFocal focalSetup = (SetupProcessIndepthFocal) getSetupProcess();
	ProductCode focalProductCode = focalSetup.getFocalProductCode();

	InstallerFocalOptionalUninstallActionItem.removeActionItem(focalProductCode, getSetupProcess().getProxy());
    }

    @Override
    protected void doEdit() throws PssInternalException {
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException {
	// Uninstall runs this at the stage that commits action items; any other mode places it at the
	// stage that adds them.
	if (getSetupProcess().getMode() instanceof SetupModeUninstall) {
	    return InstallerPriority.COMMIT_UNINSTALL_ACTION_ITEMS;
	} else {
	    return InstallerPriority.UNINSTALL_ADD_ACTION_ITEMS;
	}
    }

}

/*
 * Verifier entry that checks whether the logged-in user holds the install-administration
 * permission on the focal product's technology. It runs in every setup mode but enforces the check
 * only outside GUI mode. checkFocalPermission is public and static, so other code can run the same
 * check, either enforced or as a boolean answer.
 */
package com.sydalia.infra.setup.components.entries.focals;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.users.User;

public class EntryFocalPermissionsCheck extends CollectionEntryVerifierNoResponse {

    public EntryFocalPermissionsCheck(SetupProcess process) throws PssInternalException {
        super(process, null);
        addScope("login-user-id");
    }

    @Override
    protected boolean runInMode(SetupMode mode) throws PssInternalException {
        return true;
    }

    @Override
    protected void execute() throws PssInternalException {

        SetupProcessIndepthFocal process = (SetupProcessIndepthFocal)getSetupProcess();

        // In GUI mode execute does nothing, so this entry enforces nothing there.
        if(!process.isGuiMode()) {

            // non-GUI mode - verify that the user has the install permission
            checkFocalPermission(process, true);
        }
    }

    /**
     * Reads login-user-id as an integer, loads that user, and builds the resource from the focal
     * product code's technology code. With mandatory false it returns the hasPermission result.
     * With mandatory true it calls verifyPermission and returns true once that call returns
     * normally, so the true result itself carries no extra information.
     */
    public static boolean checkFocalPermission(SetupProcessIndepthFocal process, boolean mandatory) throws PssInternalException {
        int userId = process.getParameters().getParameterValueAsInteger("login-user-id", true);

        User user = Users.getInstance().loadUserById(userId);

        if(!mandatory) {
            return user.hasPermission(ResourceTypeTechnology.getInstance().getResourceById(process.getFocalProductCode().getTechnologyCode()), UserPermissionsManager.ADMINISTRATE_INSTALL);
        }

        user.verifyPermission(ResourceTypeTechnology.getInstance().getResourceById(process.getFocalProductCode().getTechnologyCode()), UserPermissionsManager.ADMINISTRATE_INSTALL);

        return true;
    }
}

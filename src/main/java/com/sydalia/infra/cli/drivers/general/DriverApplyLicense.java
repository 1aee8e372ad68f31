/*
 * Applies a license file from the command line. doWork first checks that it runs on the main
 * server, reads the license-file argument, and verifies the i3fp communication layer before
 * handing the file name to applyLicense. applyLicense loads the file through LicenseApplier and
 * then sends the roles cache to main. Because applyLicense is public and static, it can be called
 * without a driver instance and without any of the checks in doWork.
 */
package com.sydalia.infra.cli.drivers.general;

import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.license.core.actions.apply.LicenseApplier;
import com.sydalia.infra.roles.core.RolesCache;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

public class DriverApplyLicense extends ScriptDriver {

    /************************************************************************
     ************************************************************************
     ********************     DRIVER MANDATORY METHODS     ******************
     ************************************************************************
     ************************************************************************/
    @Override
    protected Permission getRequiredPermission() throws PssInternalException {
        // Only callers that hold ADMINISTRATE_EXECUTE pass the permission check for this driver.
        return UserPermissionsManager.ADMINISTRATE_EXECUTE;
    }

    @Override
    public void doWork() throws PssInternalException {
        //verify run from main
        MainInformation.verifyMainServer();

        // The argument name must match the one registered in addValidArguments.
        String fileName = getArguments().getArgument("license-file", true);

        //make sure new i3fp is installed
        //verify that new version is installed
        new CommunicationVerifier().verifyI3FP();

        // This line is reached only when both checks above return without throwing, and
        // applyLicense repeats neither check.
        applyLicense(fileName);
    }

    /**
     * The license is applied before the roles cache is sent, so the cache goes out after the
     * license change. If applyLicenseFile throws, sendToMain is never reached.
     */
    public static void applyLicense(String fileName) throws PssInternalException {
        LicenseApplier licenseApplier=new LicenseApplier();
        licenseApplier.applyLicenseFile(fileName);
        
        //update the roles cache
        RolesCache.sendToMain();
    }

    /************************************************************************
     ************************************************************************
     *****************     DRIVER INTERFACE IMPLEMENTATION     **************
     ************************************************************************
     ************************************************************************/
    @Override
    protected void addValidArguments() throws PssInternalException {

        getArguments().addValidArgument("license-file");

        // license-file is registered first, and the parent then adds its own arguments.
        super.addValidArguments();
    }

}

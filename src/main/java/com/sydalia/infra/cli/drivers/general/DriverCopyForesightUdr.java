/*
 * Copies a user defined report from one environment and app tier to another. doWork builds
 * parameters from the command-line arguments and reads five of them: the source environment, app
 * tier and report, plus the destination environment and app tier. It passes them with the caller's
 * user id to UserDefinedReport and calls copy. Permission checking is off, and no permission or
 * resource is declared.
 */
package com.sydalia.infra.cli.drivers.general;

import com.sydalia.foresight.reports.UserDefinedReport;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.Resource;

public class DriverCopyForesightUdr extends ScriptDriver {
    /************************************************************************
     ************************************************************************
     ****************************     CONSTANTS     *************************
     ************************************************************************
     ************************************************************************/
    private static final String SOURCE_ENVIRONMENT = "source-environment";
    /**
     * These names are the parameter keys read in doWork, and each one is read with the true flag.
     */
    private static final String SOURCE_APPTIER = "source-apptier";
    private static final String SOURCE_REPORT = "source-report";
    private static final String DESTINATION_ENVIRONMENT = "destination-environment";
    private static final String DESTINATION_APPTIER = "destination-apptier";

    /************************************************************************
     ************************************************************************
     *********************     DRIVER IMPLEMENTATION     ********************
     ************************************************************************
     ************************************************************************/

    @Override
    public void doWork() throws PssInternalException {
        // Values come from a Parameters object built from the arguments rather than from
        // getArguments directly.
        Parameters parameters = getParameters(getArguments());
        String sourceEnvironment = parameters.getParameterValue(SOURCE_ENVIRONMENT, true);
        String sourceApptier = parameters.getParameterValue(SOURCE_APPTIER, true);
        String sourceReport = parameters.getParameterValue(SOURCE_REPORT, true);
        String destinationEnvironment = parameters.getParameterValue(DESTINATION_ENVIRONMENT, true);
        String destinationApptier = parameters.getParameterValue(DESTINATION_APPTIER, true);
        // The constructor order matters: the source environment, app tier and report come first,
        // then the destination environment and app tier, then the user id.
        UserDefinedReport udr = new UserDefinedReport(sourceEnvironment, sourceApptier, sourceReport, destinationEnvironment, destinationApptier, getUserId());
        udr.copy();
    }

    @Override
    protected boolean isPermissionsCheckRequired(){
        // With this check off, the null permission and null resource below do not take part in
        // running the driver.
        return false;
    }

    @Override
    protected Permission getRequiredPermission() throws PssInternalException {
        return null;
    }

    @Override
    protected Resource<?> getRequiredResource() throws PssInternalException {
        return null;
    }
}

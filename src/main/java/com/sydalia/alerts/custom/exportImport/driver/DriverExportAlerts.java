/*
 * Command-line driver that writes custom alert definitions, and optionally their per-instance
 * settings, to a zip archive. It resolves the target path through the inherited getOutputFile and
 * passes that path and the flag to CustomAlertsExportHandler, which exports the tables and builds
 * the zip.
 */
package com.sydalia.alerts.custom.exportImport.driver;

import com.sydalia.alerts.custom.exportImport.Utils;
import com.sydalia.alerts.custom.exportImport.handler.CustomAlertsExportHandler;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

public class DriverExportAlerts extends ScriptDriver {
	
	private static LogServices logger;
	 public static LogServices getLogger() {
		        if (logger == null) {
			            logger  = LogWizard.getLogger("com.sydalia.alerts.custom.exportImport.driver","PU","PUPNT", true);
			        }
		        return logger;
		    }

	@Override
    protected Permission getRequiredPermission() throws PssInternalException {
        return UserPermissionsManager.ADMINISTRATE_EXECUTE;
    }

    @Override
    public void doWork() throws PssInternalException {
        Utils.setupAsMainOrProxyForCLI();
        // Parsed as in the clear driver: only the text "true", in any case, adds the instance
        // rows, and an absent option exports definitions only.
        boolean includeInstanceData = Boolean.valueOf(getArguments().getArgument(AlertCliConstants.ARGUMENT_INCLUDE_INSTANCE_DATA, false));
        // The path comes from the base driver, which is given the custom_alerts_export base name
        // and the .zip suffix.
        String targetFile = getOutputFile("custom_alerts_export", ".zip", false);    
        CustomAlertsExportHandler.exportCustomAlertsData(targetFile, includeInstanceData);
    }

    @Override
    protected void addValidArguments() throws PssInternalException {
        getArguments().addValidArgument(AlertCliConstants.ARGUMENT_OUTPUT_FILE);
        getArguments().addValidArgument(AlertCliConstants.ARGUMENT_INCLUDE_INSTANCE_DATA);       
        super.addValidArguments();
    }
}

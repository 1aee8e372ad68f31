/*
 * Command-line driver that deletes custom alert data through CustomAlertsCleanHandler and declares
 * ADMINISTRATE_EXECUTE as its required permission. With the clear-only-instance-data option it
 * removes only per-instance rows and collected samples; otherwise it removes every group 8 alert
 * row.
 */
package com.sydalia.alerts.custom.exportImport.driver;

import com.sydalia.alerts.custom.exportImport.Utils;
import com.sydalia.alerts.custom.exportImport.handler.CustomAlertsCleanHandler;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

public class DriverClearAlerts extends ScriptDriver {
	
	private static LogServices logger;
		 /**
		  * Built on the first call and kept in the static field for later calls.
		  */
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
        // The option is not mandatory. Boolean.valueOf gives true only for a case-insensitive
        // "true", so an absent value or any other text selects the full clean.
        boolean clearInstanceData = Boolean.valueOf(getArguments().getArgument(AlertCliConstants.ARGUMENT_CLEAN_INSTANCE_DATA, false));
        if (clearInstanceData)
        	CustomAlertsCleanHandler.cleanAlertInstanceData();
        else 
        	CustomAlertsCleanHandler.cleanAllAlertTables();
        
    }

    @Override
    protected void addValidArguments() throws PssInternalException {
    	// Registers the one driver-specific option before the base class adds its own.
    	getArguments().addValidArgument(AlertCliConstants.ARGUMENT_CLEAN_INSTANCE_DATA);
        super.addValidArguments();
    }
}

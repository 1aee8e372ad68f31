/*
 * Command-line driver that loads custom alert data from an exported zip. It checks that the input
 * file exists and optionally wipes all group 8 alert rows first. It then imports directly, or
 * through an id mapping file when one is given.
 */
package com.sydalia.alerts.custom.exportImport.driver;

import com.sydalia.alerts.custom.exportImport.Utils;
import com.sydalia.alerts.custom.exportImport.handler.CustomAlertsCleanHandler;
import com.sydalia.alerts.custom.exportImport.handler.CustomAlertsImportHandler;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.io.File;

public class DriverImportAlerts extends ScriptDriver {
	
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
        // When the option is absent, or holds any text other than "true", the existing alert rows
        // are left untouched before the import.
        boolean clear = Boolean.valueOf(getArguments().getArgument(AlertCliConstants.ARGUMENT_CLEAR, false));
        // The true flag marks the input file as mandatory, unlike the other two arguments. The
        // arguments and the input file are checked before the clean, which commits at once.
        String inputZipFile = getArguments().getArgument(AlertCliConstants.ARGUMENT_INPUT_FILE, true);
        String mappingFile = getArguments().getArgument(AlertCliConstants.ARGUMENT_MAPPING_FILE, false);
        // isFile is false for a directory as well as for a missing path, so both end in the same
        // not-found error.
        if (!new File(inputZipFile).isFile())
        	throw new InfraException(null, "file '" + inputZipFile + "' not found.");
        // The clean commits on its own connection, so if the import then fails, the old group 8
        // rows are already gone.
        if (clear) // clear the alerts data
        	CustomAlertsCleanHandler.cleanAllAlertTables();
        // A null mapping path selects the plain import. Any other value goes to the mapping
        // variant, which gets no existence check here, unlike the zip.
        if (mappingFile == null)
        	CustomAlertsImportHandler.importCustomAlertsData(inputZipFile, true);
        else 
        	CustomAlertsImportHandler.importCustomAlertsWithMapping(inputZipFile, mappingFile);
        
    }

    @Override
    protected void addValidArguments() throws PssInternalException {
    	getArguments().addValidArgument(AlertCliConstants.ARGUMENT_INPUT_FILE);
    	getArguments().addValidArgument(AlertCliConstants.ARGUMENT_CLEAR);
    	getArguments().addValidArgument(AlertCliConstants.ARGUMENT_MAPPING_FILE);
        super.addValidArguments();
    }
}

package com.sydalia.infra.cli.drivers.actionitem;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.core.CliParameters;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.Map;

/**
 * Handles the action items selected by the same filters as the list command, either executing them
 * or only marking them performed.
 */
public class DriverActionItemHandle extends DriverActionItemList {
    public static final String TYPE_RUN = "run";
    public static final String TYPE_PERFORMED = "performed";

    @Override
    protected void doWorkOnMainJvm() throws PssInternalException {
        // Get type: according to user request action: run or performed.
        String typeArgument = getArguments().getArgument("type", true);
        boolean doExecution;

        // Matching is case-sensitive, so only the exact strings "run" and "performed" are
        // accepted; anything else fails before any item is touched.
        if (typeArgument.equals(TYPE_RUN)) {
            doExecution = true;

        } else {
            if (typeArgument.equals(TYPE_PERFORMED)) {
                doExecution = false;
            } else {
                throw new InfraException(null, "type can be run or performed");
            }
        }

        // Every CLI parameter is copied into a Parameters object and passed only to execution;
        // marking items performed does not use it.
        Map<String, String> parametersAsMap = new CliParameters(getArguments()).getParameters();
        Parameters parameters = new Parameters();

        for (String key : parametersAsMap.keySet()) {
            parameters.setParameter(key, parametersAsMap.get(key));
        }

        ActionItems actionItems = getActionItems();

        // If there are no matching items, do nothing.
        if (actionItems.getSize() == 0) {
            CliLogger.infoToScreen("No action items exist");

        } else {
            // Actually handle/execute each of the action items.
            if (doExecution) {
                // Execute the action items:
                actionItems.invokeExecute(false, null, UiLanguage.DEFAULT, getUserId(), parameters);

            } else {
                // Only mark the action items as 'performed'
                actionItems.invokePerformed(false, null, UiLanguage.DEFAULT, getUserId(), false);
            }

            // Runs once after all items were handled, so the proxies see the changes made by
            // either branch.
            SyncProxy.syncToAllProxies(false, false, false);
        }
    }

    /**
     * Add all valid arguments of the method.
     */
    @Override
    public void addValidArguments() throws PssInternalException {
        getArguments().addValidArgument("parameter");
        getArguments().addValidArgument("type");
        super.addValidArguments();
    }

    @Override
    protected boolean isPermissionsCheckRequired() throws PssInternalException {
        return false; // Here the permissions are checked only for the relevant action items and not for all of them.
    }
}

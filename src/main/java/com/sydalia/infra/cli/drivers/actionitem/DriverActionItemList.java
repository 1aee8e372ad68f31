package com.sydalia.infra.cli.drivers.actionitem;

import com.sydalia.infra.actionitem.core.ActionItemStatus;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainFromAnyProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

/**
 * Lists the action items visible to the current user that match the command line filters.
 */
public class DriverActionItemList extends DriverRunThroughMainFromAnyProxy {
    /**
     * Add all valid arguments of the method.
     */
    protected void addValidArguments() throws PssInternalException {
        getArguments().addValidArgument("proxy-alias");
        getArguments().addValidArgument("status");
        getArguments().addValidArgument("id");
        getArguments().addValidArgument("resource-id");
        getArguments().addValidArgument("server"); // Display
        getArguments().addValidArgument("instance-name");
        getArguments().addValidArgument("technology");
        getArguments().addValidArgument("output-file");
        super.addValidArguments();
    }

    @Override
    protected boolean isAllowedFromNonI3fpMachine() {
        return true;
    }

    @Override
    protected void doWorkOnMainJvm() throws PssInternalException {
        ActionItems actionItems = getActionItems();

        if (actionItems.getSize() == 0) {
            CliLogger.infoToScreen("No action items exist");

        } else {
            // The output file name is taken from the user arguments, with "action_items" as the
            // name passed in.
            actionItems.list(getOutputFile("action_items"), getUserManager());
        }
    }

    /**
     * Return the action items in the system, but only those matching the filter
     * defined by the user arguments.
     * Also filter out those items which should not be considered based on permissions.
     */
    protected ActionItems getActionItems() throws PssInternalException {
        // Narrowed to the user's items first, so filtering and dependency expansion only start
        // from items the user may handle.
        ActionItems actionItems = ActionItems.getAllItems().filterByUser(getUserId());
        actionItems = filterByArguments(actionItems);

        // Expanding dependencies brings in the items that the filtered ones depend on; as in the
        // screens, only the status filter and the user check are applied again after it.
        actionItems = actionItems.getExpandedDependencies(UiLanguage.DEFAULT);
        String status = getArguments().getArgument("status", false);

        if (status != null) {
            actionItems = actionItems.filterByStatus(ActionItemStatus.produce(status));
        }

        return actionItems.filterByUser(getUserId());
    }

    /**
     * Filter the action items by the arguments given by the user.
     */
    private ActionItems filterByArguments(ActionItems actionItems) throws PssInternalException {
        // Check if we need to filter located by ID (sequence ID).
        String idStr = getArguments().getArgument("id", false);

        if (idStr != null) {
            // A non-numeric id throws NumberFormatException instead of an InfraException.
            actionItems = actionItems.filterBySequenceId(Integer.parseInt(idStr));
        }

        // Check if we need to filter located by Resource ID.
        String resourceId = getArguments().getArgument("resource-id", false);

        if (resourceId != null) {
            actionItems = actionItems.filterByResourceId(Integer.parseInt(resourceId));
        }

        // Check if we need to filter located by displayed server.
        String displayedServerName = getArguments().getArgument("server", false);

        if (displayedServerName != null) {
            // The value read above is only tested for presence; the server itself is resolved from
            // the arguments again here.
            DbServer server = getArguments().getServerByArgumentUsingProxyIfRequired(false, true);
            actionItems = actionItems.filterByDisplayServer(server);
        }

        // Check if we need to filter located by instance.
        String instanceId = getArguments().getArgument("instance-name", false);

        if (instanceId != null) {
            actionItems = actionItems.filterByInstanceName(instanceId);
        }

        // Check if we need to filter located by technology.
        String technology = getArguments().getArgument("technology", false);

        if (technology != null) {
            actionItems = actionItems.filterByTechnology(technology);
        }

        // Check if we need to filter located by status.
        String status = getArguments().getArgument("status", false);

        if (status != null) {
            // The status text must be accepted by ActionItemStatus.produce before filtering.
            ActionItemStatus status2Search = ActionItemStatus.produce(status);
            actionItems = actionItems.filterByStatus(status2Search);
        }

        return actionItems;
    }

    @Override
    protected boolean isPermissionsCheckRequired() throws PssInternalException {
        return false; // Here the permissions are checked only for the relevant action items and not for all of them.
    }
}

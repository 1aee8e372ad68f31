package com.sydalia.infra.actionitem;

import com.sydalia.infra.actionitem.requests.RequestHandleActionItems;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.ProgressHandler;

/**
 * Handler to run action items.
 *
 */
public class HandlerActionItemProgress extends ProgressHandler {
    /**
     * Service identifier under which this progress handler is registered.
     */
    public static final String SERVICE_ID = "in-action-item-progress";

    /**
     * Create handler
     *
     * @throws PssInternalException
     *             in case of a general failure
     */
    public HandlerActionItemProgress() throws PssInternalException {
    }

    @Override
    protected void fillRequestsTable() throws PssInternalException {
        // Maps the request name "handle-action-items" to the class that runs the items. Requests
        // are reported through the progress mechanism.
        addRequestType("handle-action-items", RequestHandleActionItems.class);
    }
}

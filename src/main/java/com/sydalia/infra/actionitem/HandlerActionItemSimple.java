/*
 * Gives the non-streaming action item service its request table. Four request names are mapped to
 * the classes that serve them, two for reading and updating products API data and two for reading
 * and setting batch mode.
 */
package com.sydalia.infra.actionitem;

import com.sydalia.infra.actionitem.requests.RequestBatchModeGet;
import com.sydalia.infra.actionitem.requests.RequestBatchModeSet;
import com.sydalia.infra.actionitem.requests.RequestProductsApiGet;
import com.sydalia.infra.actionitem.requests.RequestProductsApiUpdate;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * Handler to get action items information.
 *
 */
public class HandlerActionItemSimple extends Handler {
    /**
     * Identifier of this service. It differs from the identifiers used by the streaming and
     * progress action item handlers.
     */
    public static final String SERVICE_ID = "in-action-item-simple";

    /**
     * Create handler
     *
     * @throws PssInternalException
     *             in case of a general failure
     */
    public HandlerActionItemSimple() throws PssInternalException {
    }

    /**
     * The Handler base class fills its request table through this method.
     */
    @Override
    protected void fillRequestsTable() throws PssInternalException {
        // The first argument is the request name looked up at dispatch, so renaming it changes
        // what callers must send.
        addRequestType("products-api-get", RequestProductsApiGet.class);
        addRequestType("products-api-update", RequestProductsApiUpdate.class);
        addRequestType("batch-mode-get", RequestBatchModeGet.class);
        addRequestType("batch-mode-set", RequestBatchModeSet.class);
    }
}

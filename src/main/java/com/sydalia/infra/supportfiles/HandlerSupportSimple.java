package com.sydalia.infra.supportfiles;

import com.sydalia.infra.supportfiles.requests.RequestGetColumnFilter;
import com.sydalia.infra.supportfiles.requests.RequestGetServersForSupport;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * handler used to get extra data for the support tree panel
 */
public class HandlerSupportSimple extends Handler {
    /**
     * Service id of the simple (non-progress) handler that feeds the support tree panel.
     */
    public static final String SERVICE_ID = "in-support-simple";

    public HandlerSupportSimple() throws PssInternalException {
    }

    /**
     * define what type of request handle by the handler
     *
     * @throws PssInternalException
     */
    protected void fillRequestsTable() throws PssInternalException {
        // Request names must match what the client sends; each maps to its request class.
        addRequestType("get-servers-list", RequestGetServersForSupport.class);
        addRequestType("get-column-list", RequestGetColumnFilter.class);
    }
}

/*
 * Registers the request type names this handler accepts, each mapped to the class that serves it.
 */
package com.sydalia.tpm.requests;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;
import com.sydalia.tpm.requests.application.RequestGetErrorMsg;
import com.sydalia.tpm.requests.applications.RequestGetApplications;
import com.sydalia.tpm.requests.applications.RequestGetTiersGraph;

public class SimpleHandler extends Handler {

    public SimpleHandler() throws PssInternalException {
    }

    @Override
    protected void fillRequestsTable() throws PssInternalException {
        addRequestType("get-applications", RequestGetApplications.class);
        addRequestType("get-error-message", RequestGetErrorMsg.class);
        addRequestType("get-tiers-graph", RequestGetTiersGraph.class);
    }
}

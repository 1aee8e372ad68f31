/*
 * Registers five request names with the base Handler through addRequestType, each bound to the
 * request class that serves it. SERVICE_ID names this handler.
 */
package com.sydalia.infra.thin;

import com.sydalia.infra.thin.requests.RequestClearQueue;
import com.sydalia.infra.thin.requests.RequestGetSslStatus;
import com.sydalia.infra.thin.requests.RequestThinDeployment;
import com.sydalia.infra.thin.requests.RequestThinGetAvailableInstances;
import com.sydalia.infra.thin.requests.RequestThinInformOnSsl;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class ThinHandlerSimple extends Handler {
    public static final String SERVICE_ID = "in-thin-simple";

    public ThinHandlerSimple() throws PssInternalException {
        super();
    }

    @Override
    protected void fillRequestsTable() throws PssInternalException {
        // The names are registered exactly as written, so a request must send, for example,
        // "informer-on-ssl" and not a name taken from the class.
        addRequestType("thin-deployment", RequestThinDeployment.class);
        addRequestType("get-available-instances", RequestThinGetAvailableInstances.class);
        addRequestType("clear-queue", RequestClearQueue.class);
        addRequestType("get-ssl-status", RequestGetSslStatus.class);
        addRequestType("informer-on-ssl", RequestThinInformOnSsl.class);
    }

}

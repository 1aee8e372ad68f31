/*
 * Registers the application requests whose results are written as streams, under the
 * in-applications-streaming service. isStreamingMode returns true, marking this handler as
 * streaming, unlike HandlerApplicationsSimple, which registers its codes through the same Handler
 * base. The registered codes cover instance and adoptable-instance lists, SLA types, SLAs by type,
 * and locations.
 */
package com.sydalia.infra.applications;

import com.sydalia.infra.applications.requests.install.RequestGetAdoptableInstances;
import com.sydalia.infra.applications.requests.install.RequestGetInstances;
import com.sydalia.infra.applications.requests.locations.RequestGetLocations;
import com.sydalia.infra.applications.requests.sla.RequestGetSlaTypes;
import com.sydalia.infra.applications.requests.sla.RequestGetSlasByType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class HandlerApplicationsStreaming extends Handler {

    public static final String SERVICE_ID = "in-applications-streaming";

    public HandlerApplicationsStreaming() throws PssInternalException {
        super();
    }

    @Override
    public boolean isStreamingMode() {
        return true;
    }

    @Override
    protected void fillRequestsTable() throws PssInternalException {

        // Install choose
        addRequestType("get-instances", RequestGetInstances.class);
        addRequestType("get-adoptable-instances", RequestGetAdoptableInstances.class);

        // The SLA and location listings share this handler with the install lists, outside any
        // group comment.
        addRequestType("get-sla-types", RequestGetSlaTypes.class);
        addRequestType("get-slas-by-type", RequestGetSlasByType.class);
        addRequestType("get-locations", RequestGetLocations.class);
    }
}

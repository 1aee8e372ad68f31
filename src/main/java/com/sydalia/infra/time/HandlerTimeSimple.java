/*
 * Serves "in-time-simple" by mapping the "resync-server" request type to RequestResyncServer.
 */
package com.sydalia.infra.time;

import com.sydalia.infra.time.requests.RequestResyncServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class HandlerTimeSimple extends Handler
{
    public static final String SERVICE_ID = "in-time-simple";

    public HandlerTimeSimple() throws PssInternalException {}

    @Override protected void fillRequestsTable() throws PssInternalException
    {
        // This type name must match the one CheckTimeLeap.requestResync adds to its Requestor.
        addRequestType( "resync-server", RequestResyncServer.class );
    }
}

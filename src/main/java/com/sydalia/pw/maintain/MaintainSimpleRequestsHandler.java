/*
 * Registers the maintain handler's single simple request type, which maps
 * "pw-compute-statistics-for-table" to the CommunicationCalculateStatistics class.
 */
package com.sydalia.pw.maintain;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * Simple requests for maintain.
 */
public class MaintainSimpleRequestsHandler extends Handler {
    
    public MaintainSimpleRequestsHandler() throws PssInternalException {
    }
    
    @Override
    protected void fillRequestsTable() throws PssInternalException {
        addRequestType("pw-compute-statistics-for-table", CommunicationCalculateStatistics.class);
    }
}

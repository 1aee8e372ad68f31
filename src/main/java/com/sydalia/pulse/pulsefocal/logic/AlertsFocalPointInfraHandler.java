/*
 * Request handler whose requests table is left empty, so it serves no requests; construction only
 * runs the base Handler setup.
 */
package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class AlertsFocalPointInfraHandler extends Handler 
{
    public AlertsFocalPointInfraHandler() throws PssInternalException
    {
        super();
    }
    
    protected void fillRequestsTable() throws PssInternalException
    {
        // no requests implemented, no target method
    }
}

package com.sydalia.insight.focalManager.infraHandler;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * Extends Handler with an empty request table, so this handler defines no request types of its
 * own.
 */
public class InfraHandler extends Handler
{

    /**
     * Declares PssInternalException because the Handler constructor it calls can throw it.
     */
    public InfraHandler() throws PssInternalException
    {
        super();
    }

    /**
     * implement this method to fill the specific request table.
     */
    protected void fillRequestsTable() throws PssInternalException
    {
    }

}

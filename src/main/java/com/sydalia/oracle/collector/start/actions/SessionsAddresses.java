/*
 * Points the shared address-file writer at the "ORACLE_SESSION_ADDR" query and the
 * "SESS_ADDR_FILE" output file.
 */
package com.sydalia.oracle.collector.start.actions;

import com.sydalia.oracle.collector.start.GlobalVariables;

/**
 * Used for creation of sessions addresses file.
 * 
*/
public class SessionsAddresses extends ProcessAddressesAbstract
{

    public SessionsAddresses(GlobalVariables gb)
    {
        super(gb);
    }

    @Override
    protected String getFileName()
    {
        return "SESS_ADDR_FILE";
    }

    @Override
    protected String getQueryName()
    {
        return "ORACLE_SESSION_ADDR";
    }
}

/*
 * Points the shared address-file writer at the "ORACLE_PROC_ADDR" query and the "PROC_ADDR_FILE"
 * output file.
 */
package com.sydalia.oracle.collector.start.actions;

import com.sydalia.oracle.collector.start.GlobalVariables;

/**
 * Used for creation of process addresses file.
 * 
 * 
 */
public class ProcessAddresses extends ProcessAddressesAbstract {
    public ProcessAddresses(final GlobalVariables gb)
    {
        super(gb);
    }

    @Override
    protected String getFileName()
    {
        return "PROC_ADDR_FILE";
    }

    @Override
    protected String getQueryName()
    {
        return "ORACLE_PROC_ADDR";
    }
}

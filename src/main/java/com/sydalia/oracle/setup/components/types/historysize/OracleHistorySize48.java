package com.sydalia.oracle.setup.components.types.historysize;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * History size whose code is "48"; the factory uses this code as its lookup key.
 */
public class OracleHistorySize48 extends OracleHistorySize 
{
    /**
     * Constructor
     * @throws PssInternalException - in case can't create super Code instance
     */
    public OracleHistorySize48()
        throws PssInternalException
    {
        super("48");
    }
}

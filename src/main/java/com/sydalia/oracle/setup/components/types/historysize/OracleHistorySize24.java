package com.sydalia.oracle.setup.components.types.historysize;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * History size whose code is "24"; the factory uses this code as its lookup key.
 */
public class OracleHistorySize24 extends OracleHistorySize 
{
    /**
     * Constructor
     * @throws PssInternalException - in case can't create super Code instance
     */
    public OracleHistorySize24()
        throws PssInternalException
    {
        super("24");
    }
}

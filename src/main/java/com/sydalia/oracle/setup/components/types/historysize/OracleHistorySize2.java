package com.sydalia.oracle.setup.components.types.historysize;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * History size whose code is "2"; the factory uses this code as its lookup key.
 */
public class OracleHistorySize2 extends OracleHistorySize 
{
    /**
     * Constructor
     * @throws PssInternalException - in case can't create super Code instance
     */
    public OracleHistorySize2()
        throws PssInternalException
    {
        super("2");
    }
}

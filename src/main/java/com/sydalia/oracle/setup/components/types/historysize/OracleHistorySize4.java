package com.sydalia.oracle.setup.components.types.historysize;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * History size whose code is "4"; the factory uses this code as its lookup key.
 */
public class OracleHistorySize4 extends OracleHistorySize 
{
    /**
     * Constructor
     * @throws PssInternalException - in case can't create super Code instance
     */
    public OracleHistorySize4()
        throws PssInternalException
    {
        super("4");
    }
}

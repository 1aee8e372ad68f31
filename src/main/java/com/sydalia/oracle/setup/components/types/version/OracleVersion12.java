package com.sydalia.oracle.setup.components.types.version;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Code "120"; supported, so it is listed by getAllTypes.
 */
public class OracleVersion12 extends OracleVersion 
{
    /**
     * Constructor
     * @throws PssInternalException - in case can't create super Code instance
     */
    public OracleVersion12()
        throws PssInternalException
    {
        super("120");
    }

    /**
     * @return whether supported (true)
     */
    public boolean isSupported()
    {
        return true;
    }
}

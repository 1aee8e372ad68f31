package com.sydalia.oracle.setup.components.types.version;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Code "110"; supported, so it is listed by getAllTypes.
 */
public class OracleVersion11 extends OracleVersion 
{
    /**
     * Constructor
     * @throws PssInternalException - in case can't create super Code instance
     */
    public OracleVersion11()
        throws PssInternalException
    {
        super("110");
    }

    /**
     * @return whether supported (true)
     */
    public boolean isSupported()
    {
        return true;
    }
}

package com.sydalia.oracle.setup.components.types.version;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Code "90"; unsupported, so getAllTypes leaves it out, but getByName can still return it.
 */
public class OracleVersion9 extends OracleVersion 
{
    /**
     * Constructor
     * @throws PssInternalException - in case can't create super Code instance
     */
    public OracleVersion9()
        throws PssInternalException
    {
        super("90");
    }

    /**
     * @return whether supported (false)
     */
    public boolean isSupported()
    {
        return false;
    }
}

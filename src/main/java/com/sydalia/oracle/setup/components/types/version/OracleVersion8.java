package com.sydalia.oracle.setup.components.types.version;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Code "81"; unsupported, so getAllTypes leaves it out, but getByName can still return it.
 */
public class OracleVersion8 extends OracleVersion 
{
    /**
     * Constructor
     * @throws PssInternalException - in case can't create super Code instance
     */
    public OracleVersion8()
        throws PssInternalException
    {
        super("81");
    }

    /**
     * @return whether supported (false)
     */
    public boolean isSupported()
    {
        return false;
    }
}

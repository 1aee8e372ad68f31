package com.sydalia.oracle.setup.components.types.version;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Code "100"; supported, so it is listed by getAllTypes.
 */
public class OracleVersion10 extends OracleVersion 
{
    /**
     * Constructor
     * @throws PssInternalException - in case can't create super Code instance
     */
    public OracleVersion10()
        throws PssInternalException
    {
        super("100");
    }

    /**
     * @return whether supported (true)
     */
    public boolean isSupported()
    {
        return true;
    }

}

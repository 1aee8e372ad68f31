/*
 * Exception for the explain code. Each constructor except the one taking a TunerException hands
 * the fixed thrower tag EXPLAIN to TunerException, together with a message and, where given, a
 * code, cause and origin.
 */
package com.sydalia.db2.tuner.explain.util;

import com.sydalia.db2.tuner.util.TunerException;

public class ExplainException extends TunerException
{
    static final long serialVersionUID = 69470835717847654L;
    
    public final static String m_thrower = "EXPLAIN";
    
    public ExplainException(String debugMsg, int internalCode, Exception e, int origin)
    {
        super(debugMsg, internalCode, e, origin, m_thrower);
    }

    public ExplainException(String debugMsg, int internalCode, Exception e)
    {
        super(debugMsg, internalCode, e, m_thrower); 
    }
    
    public ExplainException(String debugMsg, int internalCode)
    {
        super(debugMsg, internalCode, m_thrower);
    }
    
    public ExplainException(String debugMsg)
    {
        super(debugMsg, m_thrower);
    }
    
    public ExplainException(String debugMsg, Throwable e)
    {
        super(debugMsg, e, m_thrower);
    }

    /**
     * Passes te straight to the super constructor, without giving the EXPLAIN tag itself.
     */
    public ExplainException(TunerException te)
    {
        super(te);
    }
}

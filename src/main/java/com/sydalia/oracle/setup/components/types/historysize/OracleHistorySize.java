package com.sydalia.oracle.setup.components.types.historysize;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * This class is the base class for all OracleHistory.
 */
public abstract class OracleHistorySize extends Code
    implements Comparable<OracleHistorySize>
{

    /**
     * Constructor
     * @param   code - will be used to create Code instance
     * @throws PssInternalException - in case can not create Code
     *          instance
     */
    protected OracleHistorySize(String code)
        throws PssInternalException
    {
        // The code string is also the key under which the factory registers the subclass.
        super(code);
    }

    /**
     * Get text prefix
     * @return String
     */
    @Override
    protected String getResourceTextPrefix()
    {
        // Resource text keys are built from this prefix plus the code, e.g. "ORACLE_HISTORY_24".
        return "ORACLE_HISTORY_";
    }

    /**
     * Compare current history size to the specific history size (numerically).
     * @param oracleHistorySize the history size to compare with
     * @return 0 if the sizes are equal
     *         a positive value if this size is greater than the argument
     *         a negative value if this size is smaller than the argument
     */
    public int compareTo(OracleHistorySize oracleHistorySize)
    {
        // Codes are parsed as integers, so every subclass code must be a decimal number or this
        // throws NumberFormatException.
        return new Integer(this.getCode()).compareTo(new Integer(oracleHistorySize.getCode()));
    }    
}

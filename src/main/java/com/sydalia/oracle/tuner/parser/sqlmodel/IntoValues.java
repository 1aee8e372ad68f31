package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

/**
 * Description : IntoValues represent the values of PL/SQL INTO parts in
 * INSERT and FETCH statement
 */

public class IntoValues extends ParserObject
{
    /**
     * Values are kept in parse order; the list is never null, so scanning an INTO part with no
     * values does nothing.
     */
    private ModelList m_values = new ModelList();
    
    
    public void addValue(Expression expression)
    {
        m_values.addLast(expression);
    }
    @Override
    public void performStandaloneDataScan(int scanlevel, ModelScan scan)
            throws ParserException
    {
        // The separator argument is not used by ModelList.performScan; each value is scanned in
        // turn.
        m_values.performScan(scanlevel, ", ", scan);
    }
}

/*
 * Models a flashback clause on a table source: an optional bounds part with lower and upper
 * expressions, and an AS OF expression. Scanning visits the bounds first, and only when a bounds
 * type was set, then the AS OF expression. The AS OF type passed to setAsOfType is not stored.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class FlashBack extends ParserObject
{
    private String      m_boundsType    = null;
    private Expression  m_lowerBound    = null;
    private Expression  m_upperBound    = null;
    private Expression  m_asOf;

    public void setBoundsType(String type)
    {
        m_boundsType = type;
    }

    public void setUpperBound(Expression expression)
    {
        m_upperBound = expression;
    }

    public void setLowerBound(Expression expression)
    {
        m_lowerBound = expression;
    }

    public void setAsOfType(String type)
    {
    }

    public void setAsOf(Expression expression)
    {
        m_asOf = expression;
    }
    
    private void boundsScan(int indent, ModelScan scan) throws ParserException
    {
        // With no bounds type, the bounds are not scanned, even if a lower or upper expression was
        // set.
        if (m_boundsType==null)
        {
            return;
        }
           
        // Each bound is optional on its own; when both are set, the lower bound is scanned before
        // the upper.
        if (m_lowerBound!=null)
        {
            m_lowerBound.performScan(indent, scan);
        }
        if (m_upperBound!=null)
        {
            m_upperBound.performScan(indent, scan);
        }
    }
    

    /**
     *  @see com.sydalia.oracle.tuner.parser.physical.api.ParserObject#performStandaloneDataScan(int, ModelScan)
     */
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException
    {
        boundsScan(indent, scan);

        // Scanned without a null check, so setAsOf must have been called before a scan.
        m_asOf.performScan(indent, scan);        
    }
}

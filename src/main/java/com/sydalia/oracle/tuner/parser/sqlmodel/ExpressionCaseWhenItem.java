/*
 * Holds one WHEN condition and its THEN result, and scans the condition before the result.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class ExpressionCaseWhenItem extends ParserObject
{
    private Expression  m_when;
    private Expression  m_then;

    public void setWhen(Expression expression)
    {
        m_when = expression;           
    }

    public void setThen(Expression expression)
    {
        m_then = expression;
    }

    /**
     *  @see com.sydalia.oracle.tuner.parser.physical.api.ParserObject#performStandaloneDataScan(int, ModelScan)
     */
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException
    {
        // Both parts are scanned without a null check, so setWhen and setThen must both have been
        // called before a scan.
        m_when.performScan(indent, scan);
        m_then.performScan(indent, scan);
         
    }

}

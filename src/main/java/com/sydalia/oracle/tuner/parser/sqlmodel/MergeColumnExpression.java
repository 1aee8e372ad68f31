/*
 * Holds one column = value pair of a MERGE update SET list. setColumn casts its argument to
 * Column, so any other expression type throws ClassCastException.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

/**
 * Description : MergeColumnExpression support update expression for merge command
 *
 */

public class MergeColumnExpression extends ParserObject
{
    private Column m_column = null;
    private Expression m_expression = null;
    
    public void setColumn(Expression column)
    {
        m_column = (Column)column;
    }
    
    public void setExpression(Expression expression)
    {
        m_expression = expression;
    }
    
    public void performStandaloneDataScan(int scanlevel, ModelScan scan) throws ParserException
    {
        // The column must be set before a scan; the value expression is scanned only when present.
        m_column.performScan(scanlevel, scan);
        if(m_expression != null)
        {
            m_expression.performScan(scanlevel, scan);
        }
    }
}

/*
 * Holds the column list, value list and optional WHERE condition of a MERGE insert branch. Both
 * lists are created lazily on the first add, so a branch with no columns or values keeps them
 * null. The scan visits only what was set, in the order columns, values, condition.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

/**
 * Description : MergeInsert support insert expression for merge command
 *
 */

public class MergeInsert extends ParserObject
{
    private ModelList m_columns = null;
    private ModelList m_expressions = null;
    private Expression m_condition = null;
    
    public void addColumn(Expression column)
    {
        if(m_columns == null)
            m_columns = new ModelList();
        m_columns.addLast(column);
    }
    
    public void addExpression(Expression expression)
    {
        if(m_expressions == null)
            m_expressions = new ModelList();
        m_expressions.addLast(expression);
    }
    
    public void setCondition(Expression condition)
    {
        m_condition = condition;
    }
    
    @Override
    public void performStandaloneDataScan(int scanlevel, ModelScan scan)
            throws ParserException
    {
        // ModelList.performScan does not use the separator argument; null lists are skipped.
        if(m_columns != null)
            m_columns.performScan(scanlevel, ",", scan);
        if(m_expressions !=null)
            m_expressions.performScan(scanlevel, ",", scan);
        if (m_condition != null)
        {
            m_condition.performScan(scanlevel, scan);
        }
    }
}

/*
 * Models one select list item built from an expression with an optional alias. The scan passes the
 * expression one level deeper when its class is exactly SubQuery, so a nested query is scanned at
 * its own level; any other expression stays at the current level.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 * Description : SelectedValueExpression represents a single selected value in select query.
 * Selected values may be a complex expressions, or simple column/table names
 */

public class SelectedValueExpression extends SelectedValue
{
    private Expression m_expression;
    private String m_alias = null;
    
    public String getAlias()
    {
        return m_alias;
    }
    
    public Expression getExpression()
    {
        return m_expression;
    }
    
    public void setExpression(Expression expression)
    {
        m_expression = expression;
    }
    
    /**
     * The AS flag is accepted but not stored.
     */
    public void setAs(boolean exists)
    {
    }
    
    public void setAlias(String alias)
    {
        m_alias = alias;
    }
    
    /**
     * Always reports zero for an expression item.
     */
    @Override
    public int getSelectedLength()
    {
        return 0;
    }
    @Override
    public void performStandaloneDataScan(int scanLevel, ModelScan scan)
            throws ParserException
    {
        int nextLevel = scanLevel;
        if (m_expression.getClass() == SubQuery.class)
        {
            nextLevel++;
        }
        m_expression.performScan(nextLevel, scan);
    }
}

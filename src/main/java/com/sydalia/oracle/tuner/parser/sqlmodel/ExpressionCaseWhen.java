/*
 * Models a CASE expression with an optional selector, an ordered list of WHEN/THEN items and an
 * optional ELSE value. It scans the selector, then the items, then the ELSE value, in that order.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class ExpressionCaseWhen extends Expression
{
    private Expression  m_case   = null;
    /**
     * Created eagerly, so the list is never null and can be scanned even when no WHEN item was
     * added.
     */
    private ModelList   m_whens  = new ModelList();
    private Expression  m_else   = null;

    public void addWhenItem(ExpressionCaseWhenItem item)
    {
        m_whens.addLast(item);
    }

    public void setCase(Expression expression)
    {
        m_case = expression;
    }

    public void setElse(Expression expression)
    {
        m_else = expression;
    }

    /**
     *  @see com.sydalia.oracle.tuner.parser.sqlmodel.Expression#scanExpressionData(int, ModelScan)
     */
    protected void scanExpressionData(int indent, ModelScan scan) throws ParserException
    {
        // The selector and the ELSE value are each skipped when unset, which covers a CASE with no
        // selector.
        if (m_case != null)
        {
            m_case.performScan(indent, scan);
        }
        // Items are scanned in insertion order, and a single space is passed as the list
        // separator.
        m_whens.performScan(indent, " ", scan);
        if (m_else != null)
        {
            m_else.performScan(indent, scan);
        }        
    }
}

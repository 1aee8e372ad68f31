/*
 * Wraps one main expression and scans only that expression; the alias given to setAlias is not
 * kept.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class ExpressionXMLColattval extends Expression 
{
    private Expression  m_expression = null;

    public void setAlias(String alias)
    {
    }

    public void setMainExpression(Expression expression)
    {
        m_expression = expression;
    }

    /**
     *  @see com.sydalia.oracle.tuner.parser.sqlmodel.Expression#scanExpressionData(int, ModelScan)
     */
    protected void scanExpressionData(int indent, ModelScan scan) throws ParserException
    {
        // Used without a null check, so setMainExpression must have been called before a scan.
        m_expression.performScan(indent, scan);
    }
}

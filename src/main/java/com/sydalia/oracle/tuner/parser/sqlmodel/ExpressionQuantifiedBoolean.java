/*
 * Models a quantified comparison: a left operand, an operator, then a right operand that is
 * scanned one indent level deeper. The quantifier text is stored for callers but is not part of
 * the scan.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class ExpressionQuantifiedBoolean extends ExpressionBooleanSpecial
{
    private String  m_quantifyString = null;

    public String getQuantifyString()
    {
        return m_quantifyString;
    }
    public void setQuantifyString(String quantifyString)
    {
        m_quantifyString = quantifyString;
    }

    /**
     * @see com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanSpecial#scanSpecialExpressionData(int, ModelScan)
     */
    public void scanSpecialExpressionData(int indent, ModelScan scan) throws ParserException
    {
        // Needs at least two arguments: the first in list order is the left side and the second is
        // the right side.
        getNextArgument().performScan(indent,scan);
        getOperator().performScan(indent, scan);
        getNextArgument().performScan(indent + 1,scan);
    }
}

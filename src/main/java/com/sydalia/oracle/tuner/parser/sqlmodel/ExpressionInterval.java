/*
 * An expression node with no state of its own; its scan hook is empty, so it adds no child data to
 * a scan.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class ExpressionInterval extends Expression
{
    /**
     * @see com.sydalia.oracle.tuner.parser.sqlmodel.Expression#scanExpressionData(int, ModelScan)
     */
    protected void scanExpressionData(int indent, ModelScan scan) throws ParserException
    {
    }
}

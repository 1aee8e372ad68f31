/*
 * Scans a one-operand boolean expression: the operator first, then the single argument taken from
 * the head of the argument list.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class ExpressionBooleanUnary extends ExpressionBooleanLogic
{

    /**
     * @see com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanUnit#scanExpressionData(int, ModelScan)
     */
    public void scanExpressionData(int indent, ModelScan scan) throws ParserException
    {
        getOperator().performScan(indent, scan);
        // Only the first argument is scanned; any further entries in the list are ignored.
        Expression first = (Expression)getArgumentList().getFirst();
        first.performScan(indent, scan);        
    }
}

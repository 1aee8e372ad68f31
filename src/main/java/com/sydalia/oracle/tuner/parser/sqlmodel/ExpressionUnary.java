/*
 * Scans the operator before all of its operands, instead of placing it between them as the
 * inherited ExpressionComplex scan does.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class ExpressionUnary extends ExpressionComplex
{

    /**
     * @see com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionComplex#scanExpressionData(int, ModelScan)
     */
    public void scanExpressionData(int indent, ModelScan scan) throws ParserException
    {
        getOperator().performScan(indent, scan);
        // Every argument follows the operator, separated by a single space.
        getArgumentList().performScan(indent,  " ", scan);
    }
}

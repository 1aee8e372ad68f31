/*
 * Argument scanning does nothing for this function node, so any arguments it holds are not
 * visited.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class FunctionOneWord extends ExpressionFunction {

    @SuppressWarnings("unused")
    @Override
    protected void scanFunctionArguments(int indent, ModelScan scan) throws ParserException {
        // do nothing
    }
}

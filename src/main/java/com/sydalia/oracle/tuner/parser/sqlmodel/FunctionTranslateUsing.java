/*
 * A function node that scans every entry of its argument list, comma-separated, in list order.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class FunctionTranslateUsing extends ExpressionFunction {

    @Override
    protected void scanFunctionArguments(int indent, ModelScan scan) throws ParserException {
        getArgumentList().performScan(indent, ",", scan);
    }

}

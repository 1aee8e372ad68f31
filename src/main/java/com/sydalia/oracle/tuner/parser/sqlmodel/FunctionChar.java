/*
 * A function node whose scan visits only its first argument; the USING flag is accepted and
 * discarded.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class FunctionChar extends ExpressionFunction {

    public void setUsing(@SuppressWarnings("unused") boolean usingMode) {
        // Do nothing.
    }

    @Override
    protected void scanFunctionArguments(int indent, ModelScan scan) throws ParserException {
        getFirstArgument().performScan(indent, scan);
    }

}

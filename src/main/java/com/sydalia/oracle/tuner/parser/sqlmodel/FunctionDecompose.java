/*
 * A function node whose scan visits only its first argument; the decompose attribute setter
 * discards its value, so it leaves no trace in the model.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class FunctionDecompose extends ExpressionFunction {

    @SuppressWarnings("unused")
    public void setDecomposeAttribute(String decomposeAttribute) {
        // Do nothing.
    }

    @Override
    protected void scanFunctionArguments(int indent, ModelScan scan) throws ParserException {
        getFirstArgument().performScan(indent, scan);
    }

}

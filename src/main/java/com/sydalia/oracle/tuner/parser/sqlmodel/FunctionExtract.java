/*
 * A function node whose scan visits only its first argument; the extract mode and datetime type
 * setters discard their values, so neither leaves any trace in the model.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class FunctionExtract extends ExpressionFunction {

    @SuppressWarnings("unused")
    public void setExtractMode(String mode) {
        // Do nothing.
    }

    @SuppressWarnings("unused")
    public void setDatetimeType(String datetimeType) {
        // Do nothing.
    }

    @Override
    protected void scanFunctionArguments(int indent, ModelScan scan) throws ParserException {
        getFirstArgument().performScan(indent, scan);
    }

}

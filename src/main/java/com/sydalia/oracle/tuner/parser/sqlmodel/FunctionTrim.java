/*
 * Models TRIM: scanning visits the first argument, and visits the second only when the FROM flag
 * is set; the trim mode is discarded.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

import java.util.Iterator;

public class FunctionTrim extends ExpressionFunction {

    private boolean hasFrom;

    @SuppressWarnings("unused")
    public void setTrimMode(String trimMode) {
        // Do nothing.
    }

    public void setFrom(boolean hasFrom) {
        this.hasFrom = hasFrom;
    }

    @Override
    protected void scanFunctionArguments(int indent, ModelScan scan) throws ParserException {
        ModelList parameters = getArgumentList();
        Iterator iter = parameters.iterator();
        Expression arg;

        arg = (Expression) iter.next();
        arg.performScan(indent, scan);
        // With hasFrom true, the list needs at least two entries, or next() throws
        // NoSuchElementException.
        if (hasFrom) {
            arg = (Expression) iter.next();
            arg.performScan(indent, scan);
        }
    }

}

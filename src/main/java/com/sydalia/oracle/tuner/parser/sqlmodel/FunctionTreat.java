/*
 * Models TREAT: scanning visits only the first two entries of the argument list, the expression
 * and then its type, and the REF flag is discarded.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

import java.util.Iterator;

public class FunctionTreat extends ExpressionFunction {

    @SuppressWarnings("unused")
    public void setRef(boolean ref) {
        // Do nothing.
    }

    @Override
    protected void scanFunctionArguments(int indent, ModelScan scan) throws ParserException {
        ModelList parameters = getArgumentList();
        // Needs at least two arguments; next() on a shorter list throws NoSuchElementException.
        Iterator iter = parameters.iterator();

        Expression node;

        // first argument
        node = (Expression) iter.next();
        node.performScan(indent, scan);

        // TYPE exp
        node = (Expression) iter.next();
        node.performScan(indent, scan);
    }
}

/*
 * An expression node for a ROLLUP or CUBE grouping whose expression-data scan hands off to one
 * stored ParserObject; the rollup setter discards its value, so rollup and cube look the same in
 * the model.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class GroupByRollupCube extends Expression {

    private ParserObject m_expressions;


    @SuppressWarnings("unused")
    public void setRollup(boolean isRollup) {
        // Do nothing.
    }

    public void setExpressionsList(ParserObject expList) {
        m_expressions = expList;
    }

    @Override
    public void scanExpressionData(int indent, ModelScan scan) throws ParserException {
        m_expressions.performScan(indent, scan);
    }
}

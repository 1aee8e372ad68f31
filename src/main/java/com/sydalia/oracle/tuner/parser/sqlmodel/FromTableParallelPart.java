/*
 * Collects the argument expressions of a parallel clause into a list and scans them
 * comma-separated; the parallel type is accepted but discarded.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class FromTableParallelPart extends ParserObject {

    private ModelList m_parallelArguments = null;


    @SuppressWarnings("unused")
    public void setParallelType(String parallelType) {
        // Do nothing.
    }

    public void addParallelArgument(Expression exp) {
        // The list stays null until the first argument arrives.
        if (m_parallelArguments == null) {
            m_parallelArguments = new ModelList();
        }
        m_parallelArguments.addLast(exp);
    }

    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {
        // Requires at least one prior addParallelArgument call, since only that call creates the
        // list.
        m_parallelArguments.performScan(indent, ",", scan);
    }

}

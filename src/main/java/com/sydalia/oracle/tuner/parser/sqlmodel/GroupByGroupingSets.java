/*
 * Holds the sub-groupings of a GROUPING SETS element, each of them any ParserObject, and scans
 * them in insertion order separated by ", " at the current indent.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class GroupByGroupingSets extends ParserObject {

    private ModelList m_expressions = new ModelList();


    public void addExpressionsList(ParserObject expList) {
        m_expressions.addLast(expList);
    }

    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {
        // do all GROUPING SETS sub-groupings
        m_expressions.performScan(indent, ", ", scan);
    }
}

/*
 * Numbers FROM nodes with sequences drawn from the base ScannerSetSequence, which is set up for
 * InterfaceFrom nodes. Extra numbers are drawn so that later FROMs shift: one before a multi-table
 * insert is processed, and one per ANSI join beyond the first when a complex FROM ends.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceEnd;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromComplex;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromComplexAnsiJoin;
import com.sydalia.oracle.tuner.parser.sqlmodel.Insert;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceFrom;

import java.util.Stack;

/**
 * set the from sequence of each from node, reserving extra sequences for ANSI joins and multi-table inserts.
 *
 *
 */
public class ScannerSetFromsSequence extends ScannerSetSequence implements ScannerInterfaceEnd {

    /**
     * Counts ANSI joins inside the innermost open FromComplex; the stack saves the outer count
     * while a nested FromComplex is open.
     */
    private int m_joinAnsiCounter = 0;
    private final Stack m_prevJoinCounter = new Stack();

    public ScannerSetFromsSequence() {
        super(InterfaceFrom.class, true);
    }

    @Override
    protected void setNodeSequence(final ParserObject node) throws ParserException {
        final LogicDataFromSimple data = (LogicDataFromSimple) node.getLogicDataAlways();
        // Each numbered node's logic data must be a LogicDataFromSimple.
        data.setFromSequence(getNextSequence());
    }

    @Override
    public void handleStartNode(final ParserObject node) throws ParserException {
        final Class type = node.getClass();
        if (type == FromComplex.class) {
            m_prevJoinCounter.push(new Integer(m_joinAnsiCounter));
            m_joinAnsiCounter = 0;
        } else if (type == Insert.class) {
            final Insert insert = (Insert) node;
            if (insert.isMulti()) {
                // The extra draw happens before super.handleStartNode, so it comes ahead of any
                // number given during this node's own start.
                getNextSequence();
            }
        }

        super.handleStartNode(node);

    }

    @Override
    public void handleEndNode(final ParserObject node) throws ParserException {
        // Example: a FromComplex with three ANSI joins ends with the counter at 3, draws two
        // unused sequences, then restores the outer count.
        if (node.getClass() == FromComplexAnsiJoin.class) {
            m_joinAnsiCounter++;
        } else if (node.getClass() == FromComplex.class) {
            // consume one extra sequence per ANSI join beyond the first
            for (; m_joinAnsiCounter > 1; m_joinAnsiCounter--) {
                getNextSequence();
            }

            final Integer prevCount = (Integer) m_prevJoinCounter.pop();
            m_joinAnsiCounter = prevCount;
        }

    }

}

/*
 * Numbers matching parse-tree nodes 1, 2, 3 and so on, in the order the traversal reports their
 * start, and writes each number into that node's logic data. handleStartNode filters each node
 * through nodeTypeOk, then setNodeSequence draws the next value from a counter held by the
 * instance. One instance therefore numbers one pass, and reusing it continues the count rather
 * than restarting at 1.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromComplex;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromComplexAnsiJoin;
import com.sydalia.oracle.tuner.parser.sqlmodel.SetsOperations;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQueryWith;

/**
 * Scanner for setting sequential order
 * (sets the sequence to all objects refering to the required class)
 */
public class ScannerSetSequence implements ScannerInterfaceStart {

    private final boolean m_inheritance;
    private final Class m_class;
    /**
     * Holds the next number to hand out; it starts at 1 and only grows.
     */
    private int m_sequence;

    public ScannerSetSequence(Class nodeClass, boolean inheritance) {
        this.m_sequence = 1;
        this.m_class = nodeClass;
        this.m_inheritance = inheritance;
    }

    public void handleStartNode(ParserObject node) throws ParserException {

        if (nodeTypeOk(node)) {
            setNodeSequence(node);
        }

    }

    /**
     * Returns the current value and then advances it, so the first call gives 1 and the second
     * gives 2.
     */
    protected int getNextSequence() {
        int returnSequence = m_sequence;
        m_sequence++;
        return returnSequence;

    }

    protected void setNodeSequence(ParserObject node) throws ParserException {
        LogicData data = node.getLogicDataAlways();
        data.setSequence(getNextSequence());
    }

    private boolean nodeTypeOk(ParserObject node) {
        if (m_inheritance) {
            if (m_class.isInstance(node)) {
                // With inheritance, any instance of the class or a subclass matches, except nodes
                // whose exact class is one of these four. A subclass of one of the four still
                // passes, because the test compares exact classes.
                if (node.getClass() == SetsOperations.class || node.getClass() == FromComplex.class ||
                        node.getClass() == FromComplexAnsiJoin.class || node.getClass() == SubQueryWith.class) return false;
                else return true;
            } else {
                return false;
            }
        } else {
            // Without inheritance only the exact class matches, and subclasses are rejected.
            if (node.getClass() == m_class) {
                return true;
            } else {
                return false;
            }
        }
    }
}

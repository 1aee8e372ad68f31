/*
 * Counts the bind variables that lie outside any IntoValues subtree; the total is read through
 * getBindsCnt once the traversal has ended.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceEnd;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBindVariable;
import com.sydalia.oracle.tuner.parser.sqlmodel.IntoValues;

/**
 * iterate statement to find input binds count
 *
 */


public class ScannerCountInputBinds implements ScannerInterfaceStart, ScannerInterfaceEnd {

    /**
     * Cleared when an IntoValues node starts and set again when it ends, so binds inside that
     * subtree are not counted.
     */
    private boolean m_nextBindIsInput = true;
    private int m_bindsCnt = 0;

    public ScannerCountInputBinds() {

    }

    @Override
    public void handleStartNode(final ParserObject node) throws ParserException {

        final Class type = node.getClass();
        // The IntoValues check comes first so the node itself switches counting off before any of
        // its children are visited.
        if (type == IntoValues.class) {
            m_nextBindIsInput = false;
        } else if (m_nextBindIsInput) {
            if (type == ExpressionBindVariable.class){
                m_bindsCnt++;
            }
        }

    }

    @Override
    public void handleEndNode(final ParserObject node) throws ParserException {

        if (node.getClass() == IntoValues.class) {
            m_nextBindIsInput = true;
        }
    }

    public int getBindsCnt() {
        return m_bindsCnt;
    }

}

package com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;

/**
 * implements scanner that, given a clause class and a position class, sets the position of each position node within its clause as
 * first (1), second (2)...
 *
 *
 */
public class ScannerSetPositionInClause implements ScannerInterfaceStart {

    private Class m_clauseClass;
    private Class m_positionClass;
    private int m_position;

    public ScannerSetPositionInClause(final Class clause, final Class position) {
        m_clauseClass = clause;
        m_positionClass = position;
    }

    @Override
    public void handleStartNode(final ParserObject node) throws ParserException {
        if (node.getClass() == m_clauseClass) {
            // Position resets on each clause node, so numbering restarts at 1 per clause; nodes of
            // the position class before any clause continue the running count.
            m_position = 0;
        } else if (node.getClass() == m_positionClass) {
            m_position++;
            final LogicData logic = node.getLogicDataAlways();
            logic.setPosition(m_position);
        }
    }
}

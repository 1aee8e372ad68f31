/*
 * At the start of each WITH subquery, links the inner query's logic data back to the WITH node and
 * flags the most recently started plain Select as containing WITH. The flag lands on the right
 * statement only if a Select starts before its WITH clauses.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSelectQuery;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSubQuery;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Select;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQueryWith;

public class ScannerSetWithRepresentors implements ScannerInterfaceStart {
    /**
     * Never cleared, so a WITH seen after several Selects marks the latest one.
     */
    private LogicDataSelectQuery m_selectStmtLogicData = null;

    public void handleStartNode(ParserObject node) throws ParserException {
        if (node instanceof SubQueryWith) {
            SubQueryWith withQuery = (SubQueryWith) node;
            // The cast assumes the inner query's logic data is a LogicDataSubQuery; any other type
            // throws ClassCastException.
            LogicDataSubQuery logicDataSubQuery = (LogicDataSubQuery) withQuery.getQuery().getLogicDataAlways();
            logicDataSubQuery.setRepresentedWith(withQuery);
            if (m_selectStmtLogicData != null) {
                m_selectStmtLogicData.setContainsWith(true);
            }
        } else if (node.getClass() == Select.class) {
            m_selectStmtLogicData = (LogicDataSelectQuery) node.getLogicDataAlways();
        }
    }
}

/*
 * Builds the nesting of subqueries by keeping a stack of the hierarchical units that are currently
 * open during a traversal with start and end callbacks. On start, a unit is first connected to the
 * innermost open unit and then pushed; on end, the top is popped. Start and end calls must
 * therefore come in matched, nested pairs. SetsOperations nodes are skipped in both callbacks, so
 * they never form a level.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataBaseUnit;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSubQuery;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceEnd;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Delete;
import com.sydalia.oracle.tuner.parser.sqlmodel.Insert;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceHierarchialUnit;
import com.sydalia.oracle.tuner.parser.sqlmodel.SetsOperations;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.Update;


public class ScannerSubQueriesHierarchy implements ScannerInterfaceStart, ScannerInterfaceEnd {

    /**
     * Open InterfaceHierarchialUnit nodes, with the innermost on top.
     */
    private java.util.Stack m_stack;

    public ScannerSubQueriesHierarchy() {
        m_stack = new java.util.Stack();
    }

    //upon start node we logical insert all objects into hierarchy
    //upon end node we remove last object (it should be this objece)

    public void handleStartNode(ParserObject node) throws ParserException {
        // This skip must match the one in handleEndNode, or pushes and pops fall out of balance.
        if (node.getClass() == SetsOperations.class) return;

// add node to hierarchy
        if (node instanceof InterfaceHierarchialUnit) {
            connectNode(node);
            m_stack.push(node);


        }
    }


    public void handleEndNode(ParserObject node) throws ParserException {
        if (node.getClass() == SetsOperations.class) return;

        if (node instanceof InterfaceHierarchialUnit) {
            // Pops the top without checking that it is this node, relying on matched pairs; an end
            // with no start throws EmptyStackException.
            m_stack.pop();
        }
    }

    private void connectNode(ParserObject node) throws ParserException {
        if (node.getClass() == SubQuery.class) {
            final SubQuery currentSubQuery = (SubQuery) node;
            LogicDataSubQuery logicDataSubQuery = (LogicDataSubQuery) currentSubQuery.getLogicDataAlways();
            // The layer is the current depth: an outermost subquery gets 0 and a subquery inside
            // it gets 1.
            logicDataSubQuery.setLayer(m_stack.size());
// root appears also here
            if (!m_stack.empty()) {
                InterfaceHierarchialUnit outerBlockQuery = (InterfaceHierarchialUnit) m_stack.peek();
                // The cast assumes the enclosing unit's location logic is a LogicDataBaseUnit.
                LogicDataBaseUnit logicData = (LogicDataBaseUnit) outerBlockQuery.getLocationLogic();
                logicData.addSubQuery(currentSubQuery);
            }
        } else if (node.getClass() == Delete.class) {
            final Delete currentDelete = (Delete) node;
            // The returned logic data is not used in these three branches; only the call is made.
            currentDelete.getLogicDataAlways();
        } else if (node.getClass() == Insert.class) {
            final Insert currentInsert = (Insert) node;
            currentInsert.getLogicDataAlways();
        } else if (node.getClass() == Update.class) {
            final Update currentUpdate = (Update) node;
            currentUpdate.getLogicDataAlways();

        }
    }
}

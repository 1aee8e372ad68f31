/*
 * Tracks two stacks during a tree traversal: the enclosing hierarchial unit and the enclosing
 * clause node. On each start the node is pushed if it opens a unit or a clause. Then a location
 * node gets the unit on top, and a column node gets the clause on top, plus the ascending flag
 * when that clause is an ORDER BY. Each end pops what the matching start pushed.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceEnd;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceClause;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceColumn;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceHierarchialUnit;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceLocation;
import com.sydalia.oracle.tuner.parser.sqlmodel.OrderBy;
import com.sydalia.oracle.tuner.parser.sqlmodel.SetsOperations;

import java.util.Stack;

/**
 * scanner setting the location (enclosing hierarchial unit) and the clause of nodes.
 *
 *
 */
public class ScannerLocationAndClause implements ScannerInterfaceStart, ScannerInterfaceEnd {

    /**
     * used to calculate for each node the hierarchial unit it is located in. the outermost unit is pushed twice.
     */
    private final Stack<InterfaceHierarchialUnit> m_selects = new Stack<>();

    /**
     * used to calculate the clause a column is in.
     */
    private final Stack<ParserObject> m_clause = new Stack<>();

    public ScannerLocationAndClause() {
    }

    /**
     * Pushing before setting means a node that both opens a unit or clause and takes a location or
     * clause receives itself.
     */
    @Override
    public void handleStartNode(final ParserObject node) throws ParserException {
        handleLocationStart(node);
        handleClauseStart(node);
        handleLogicData(node);
    }

    @Override
    public void handleEndNode(final ParserObject node) throws ParserException {
        handleLocationEnd(node);
        handleClauseEnd(node);
    }

    private void handleLogicData(final ParserObject node) throws ParserException {
        setLocation(node);
        setClause(node);
    }

    /**
     * if the node implements InterfaceLocation, set the top of the location stack as its location.
     *
     * @param node
     */
    private void setLocation(final ParserObject node) throws ParserException {
        // Precondition: a location node must be nested under some hierarchial unit, because peek
        // on an empty stack throws EmptyStackException.
        if (node instanceof InterfaceLocation) {
            final LogicData locationLogic = node.getLogicDataAlways();
            locationLogic.setLocation(m_selects.peek());
        }
    }

    private void setClause(final ParserObject node) throws ParserException {
        if (!(node instanceof InterfaceColumn)) {
            return;
        }

        // The same rule holds for columns: every column node needs an enclosing clause node, or
        // peek throws EmptyStackException. The column's logic data must be a LogicDataColumn.
        final ParserObject stackTop = m_clause.peek();
        final LogicDataColumn columnLogic = (LogicDataColumn) node.getLogicDataAlways();
        columnLogic.setClause(stackTop);

        final Class type = stackTop.getClass();
        if (type == OrderBy.class) {
            final OrderBy order = (OrderBy) stackTop;
            columnLogic.setOrderByAsc(order.isAscUsed());
        }
    }

    private void handleLocationStart(final ParserObject node) {
        // A set operation never becomes a location; nodes directly under it see the unit outside
        // it.
        if (node.getClass() == SetsOperations.class) {
            return;
        }

        if (node instanceof InterfaceHierarchialUnit) {
            final InterfaceHierarchialUnit unit = (InterfaceHierarchialUnit) node;
            // The first unit is pushed twice so that, after its own end pops once, it is still on
            // the stack for any nodes visited later.
            if (m_selects.isEmpty()) {
                m_selects.push(unit);
            }
            m_selects.push(unit);
        }
    }

    private void handleLocationEnd(final ParserObject node) throws ParserException {
        // Mirrors the start side, so a set operation pops nothing.
        if (node.getClass() == SetsOperations.class) {
            return;
        }

        if (node instanceof InterfaceHierarchialUnit) {
            m_selects.pop();
        }
    }

    private void handleClauseStart(final ParserObject node) throws ParserException {
        if (node instanceof InterfaceClause) {
            m_clause.push(node);
        }
    }

    private void handleClauseEnd(final ParserObject node) throws ParserException {
        if (node instanceof InterfaceClause) {
            m_clause.pop();
        }
    }
}

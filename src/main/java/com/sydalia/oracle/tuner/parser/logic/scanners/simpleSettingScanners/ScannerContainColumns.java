/*
 * Collects, for each non-constant expression, every column nested anywhere under it and stores
 * that list on the expression's logic data. Each expression start saves the enclosing list on a
 * stack and opens a new one. On the expression's end, the finished list is copied to its logic
 * data and then merged into the parent, so outer expressions see inner columns too. Start and end
 * calls must arrive in matched tree order.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataContainsColumnsInterface;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceEnd;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.Expression;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionConstant;
import com.sydalia.oracle.tuner.parser.sqlmodel.SetsOperations;

import java.util.ArrayList;
import java.util.Stack;

/**
 * gather for each expression the exact list of columns nested in it, and set it on the expression's logic data.
 *
 */
public class ScannerContainColumns implements ScannerInterfaceStart, ScannerInterfaceEnd {

    /**
     * Parent lists waiting for their child expression to end; pushes and pops happen for the same
     * node types, so the stack stays balanced.
     */
    private final Stack<ArrayList<Column>> m_prevColCounter = new Stack<>();
    private ArrayList<Column> m_columnsCollection = new ArrayList<>();

    public ScannerContainColumns() {

    }

    @Override
    public void handleStartNode(final ParserObject node) throws ParserException {

        final Class type = node.getClass();
        if (type == SetsOperations.class) {
            // handled by subQueries
            return;
        }

        // Column is checked first so a column is recorded rather than opening its own list;
        // constants and set operations open none either.
        if (type == Column.class) {
            m_columnsCollection.add((Column) node);
        } else if ((node instanceof Expression) && (type != ExpressionConstant.class)) {
            m_prevColCounter.push(m_columnsCollection);
            m_columnsCollection = new ArrayList<Column>();
        }
    }

    @Override
    public void handleEndNode(final ParserObject node) throws ParserException {

        if (node instanceof Expression) {
            final Class type = node.getClass();
            if ((type == Column.class) || (type == ExpressionConstant.class) || (type == SetsOperations.class)) {
                return;
            }

            // A copy is stored because the current list is then merged into the parent and keeps
            // growing. Example: for f(a, g(b)), g gets [b] and then f gets [a, b].
            final ArrayList<Column> currentColumnsCollection = new ArrayList<>(m_columnsCollection.size());
            currentColumnsCollection.addAll(m_columnsCollection);
            try {
                final LogicDataContainsColumnsInterface logic = (LogicDataContainsColumnsInterface) ((Expression) node)
                        .getLogicDataAlways();
                if (logic != null) {
                    logic.setContainsColumns(currentColumnsCollection);
                }
            } catch (final ParserException e) {
                // no logic
            }
            // The pop runs even when the logic data is null or its lookup throws, keeping the
            // stack matched with the push made at start.
            final ArrayList<Column> tmpColumnsCollection = m_prevColCounter.pop();
            tmpColumnsCollection.addAll(m_columnsCollection);
            m_columnsCollection = tmpColumnsCollection;
        }
    }
}

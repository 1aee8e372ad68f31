package com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataBindVariable;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataExpression;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceEnd;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Expression;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBindVariable;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;

/**
 * This class manages association between conditional expression and subqueries.
 * Subqueries inner that we manage that upper expression is marked as subquery and less high expressions
 * superfluous.
 */
public class ScannerSubQueriesInExpression implements ScannerInterfaceStart, ScannerInterfaceEnd {

    /**
     * Holds expressions that were opened just after a subquery ended; each waits for its own end
     * to turn the flag back on.
     */
    private final java.util.Stack m_stack = new java.util.Stack();

    /**
     * True after a subquery ends, until the next expression starts. It marks the expressions that
     * end meanwhile as containing subqueries.
     */
    private boolean m_toSet = false;

    public void handleStartNode(ParserObject node) throws ParserException {

        if (node instanceof Expression) {
//if m_toSet is allrady set, then we are in a subquery and then we can not set parents of this subquery
            if (m_toSet) m_stack.push(node);
            m_toSet = false;
        }
    }

    public void handleEndNode(ParserObject node) throws ParserException {
        if (node instanceof SubQuery) {
            m_toSet = true;
        }
        if (node instanceof Expression) {
            Expression e = (Expression) node;
            LogicData expressionLogic = e.getLogicData();
            // Expressions that have no logic data yet get some here. Bind variables get
            // bind-variable data and all others get generic expression data.
            if (expressionLogic == null) {
                if (e.getClass() == ExpressionBindVariable.class) {
                    expressionLogic = new LogicDataBindVariable();
                } else {
                    expressionLogic = new LogicDataExpression();
                }
                e.setLogicData(expressionLogic);
            }
            // An exact class check, so bind-variable data and other subclasses never get the flag.
            if (expressionLogic.getClass() == LogicDataExpression.class) {
                LogicDataExpression lde = (LogicDataExpression) expressionLogic;
                lde.setContainSubQueries(m_toSet);
            }
            if (m_stack.isEmpty()) return;
            // Only the expression that was pushed restores the flag at its end, so the enclosing
            // expressions are marked again.
            if (e == m_stack.peek()) {
                m_stack.pop();
                m_toSet = true;
            }
        }
    }
}

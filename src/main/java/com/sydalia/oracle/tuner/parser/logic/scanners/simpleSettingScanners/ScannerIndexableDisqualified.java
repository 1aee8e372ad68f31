package com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceEnd;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.Expression;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanLogic;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanSpecial;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanUnary;

import java.util.Locale;

/**
 * find sub-trees or columns which cannot be used for indexing
 */
public class ScannerIndexableDisqualified implements ScannerInterfaceStart, ScannerInterfaceEnd {

    /**
     * The outermost OR, NOT or NOT-special node being inside; null when no disqualifying node is
     * open.
     */
    private Expression m_disqualifiedRoot;

    @Override
    public void handleStartNode(final ParserObject node) throws ParserException {
        handleIndexableStart(node);
    }

    /**
     * mark each column as disqualified for indexable calculations when it is nested under a disqualifying node. the traps are on 'NOT'
     * and 'OR' operators (and special operators starting with 'NOT'), where all nested children are disqualified until that node ends.
     *
     * @param node
     * @throws ParserException
     */
    public void handleIndexableStart(final ParserObject node) throws ParserException  {
        if (node instanceof Column) {
            final LogicDataColumn logic = (LogicDataColumn) ((Column) node).getLogicData();
            // Every column is set explicitly, true under a disqualifying root and false otherwise.
            logic.setDisqualifiedForIndexable(m_disqualifiedRoot != null);

        } else if (m_disqualifiedRoot == null) {
            if (node.getClass() == ExpressionBooleanLogic.class) {
                final ExpressionBooleanLogic ebl = (ExpressionBooleanLogic) node;
                if (ebl.getOperator().getName().equalsIgnoreCase("OR")) {
                    m_disqualifiedRoot = ebl;
                }
            } else if (node.getClass() == ExpressionBooleanUnary.class) {
                final ExpressionBooleanUnary ebl = (ExpressionBooleanUnary) node;
                if (ebl.getOperator().getName().equalsIgnoreCase("NOT")) {
                    m_disqualifiedRoot = ebl;
                }
            } else if (node instanceof ExpressionBooleanSpecial) {
                final ExpressionBooleanSpecial ebl = (ExpressionBooleanSpecial) node;
                if (ebl.getOperator().getName().toUpperCase(Locale.ENGLISH).startsWith("NOT")) {
                    m_disqualifiedRoot = ebl;
                }
            }
        }
    }

    @Override
    public void handleEndNode(final ParserObject node) throws ParserException {
        handleIndexableEnd(node);
    }

    /**
     * clear the disqualifying root once its node ends.
     *
     * @param node
     * @throws ParserException
     */
    private void handleIndexableEnd(final ParserObject node) throws ParserException  {

        if (null == m_disqualifiedRoot){
            return;
        }
        // The identity check alone picks the root; another node of the same class does not clear
        // it.
        if ((node.getClass() == m_disqualifiedRoot.getClass()) && (node == m_disqualifiedRoot)) {
            m_disqualifiedRoot = null;
        }
    }
}

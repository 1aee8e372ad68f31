/*
 * Models an OVER clause as a function named "over". The partition and ORDER BY lists are created
 * on first add, and windowing is described by a type, a between flag and up to two bound
 * expressions. Scanning visits the partition items, then the ORDER BY items, each comma-separated,
 * then the windowing bounds, but the bounds only when a windowing type is set. The siblings flag
 * and the string windowing parts are accepted and discarded.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class FunctionOver extends ExpressionFunction {

    /**
     * Null until the first addPartitionArgument, so getPartitionArguments returns null for an OVER
     * clause without PARTITION BY.
     */
    private ModelList           m_partitionArguments = null;
    private ModelList           m_orderByArguments = null;
    private String              m_windowingType = null;
    /**
     * When true, both bound expressions are scanned; otherwise only the first one is.
     */
    private boolean             m_hasWindowingBetween = false;
    private Expression          m_exp_windowing1 = null;
    private Expression          m_exp_windowing2 = null;


    public FunctionOver() {
        setName("over");
    }

    public void setExpWindowing1(Expression windowing1) {
        m_exp_windowing1 = windowing1;
    }
    public void setExpWindowing2(Expression windowing2) {
        m_exp_windowing2 = windowing2;
    }
    public ModelList getPartitionArguments() {
        return m_partitionArguments;
    }
    /**
     * Likewise returns null when no ORDER BY argument was added.
     */
    public ModelList getOrderByArguments() {
        return m_orderByArguments;
    }

    @SuppressWarnings("unused")
    public void     addStrWindowing1(String character) {
        // Do nothing.
    }

    @SuppressWarnings("unused")
    public void     addStrWindowing2(String character) {
        // Do nothing.
    }

    @SuppressWarnings("unused")
    public void setSiblings(boolean isSiblings) {
        // Do nothing.
    }

    public void setWindowingType(String windowingType) {
        m_windowingType = windowingType;
    }

    public void setWindowingBetweenMode(boolean hasWindowingBetween) {
        m_hasWindowingBetween = hasWindowingBetween;
    }


    public void addPartitionArgument(Expression argument) {
        if (m_partitionArguments == null) {
            m_partitionArguments = new ModelList();
        }
        m_partitionArguments.addLast(argument);
    }

    public void addOrderByArgument(OrderBy orderByArgument) {
        if (m_orderByArguments == null) {
            m_orderByArguments = new ModelList();
        }
        m_orderByArguments.addLast(orderByArgument);
    }

    @Override
    protected void scanFunctionArguments(int indent, ModelScan scan) throws ParserException {
        if (m_partitionArguments != null) {
            m_partitionArguments.performScan(indent, ", ", scan);
        }
        if (m_orderByArguments != null) {
            m_orderByArguments.performScan(indent, ", ", scan);
        }
        // Without a windowing type the bounds are skipped even if set; with a type, between true
        // and both bounds set, windowing1 is scanned and then windowing2.
        if (m_windowingType != null) {
            if (m_hasWindowingBetween) {
                if (m_exp_windowing1 != null) {
                    m_exp_windowing1.performScan(indent, scan);
                }
                if (m_exp_windowing2 != null) {
                    m_exp_windowing2.performScan(indent, scan);
                }
            } else {
                if (m_exp_windowing1 != null) {
                    m_exp_windowing1.performScan(indent, scan);
                }
            }
        }
    }
}

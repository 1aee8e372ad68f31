/*
 * Base for function nodes that can carry an OVER clause and a KEEP part. It always owns a
 * FunctionOver and forwards partition, ORDER BY and windowing setters to it, so these values build
 * up even before setOver is called. Its trailer scan visits the OVER part only after
 * setOver(true), then the KEEP part if one was attached.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class FunctionWithOverPart extends ExpressionFunction {

    /**
     * Created eagerly so the forwarding setters never meet null; getOverPart exposes this same
     * instance.
     */
    private FunctionOver            m_overPart = new FunctionOver();

    /**
     * Independent of m_overPart's contents: data added to the OVER part is scanned only while this
     * flag is true.
     */
    private boolean                 m_hasOver = false;

    private FunctionKeepPart m_keepPart = null;


    public void addPartitionArgument(Expression argument) {
        m_overPart.addPartitionArgument(argument);
    }
    public void addOrderByArgument(OrderBy   orderBy) {
        m_overPart.addOrderByArgument(orderBy);
    }
    public void setOver(boolean over) {
        m_hasOver = over;
    }
    public void setKeepPart(FunctionKeepPart keepPart) {
        m_keepPart = keepPart;
    }

    public void                     setSiblings(boolean isSiblings) {
        m_overPart.setSiblings(isSiblings);
    }
    public void                     setWindowingType(String windowingType) {
        m_overPart.setWindowingType(windowingType);
    }
    public void                     setWindowingBetweenMode(boolean hasWindowingBetween) {
        m_overPart.setWindowingBetweenMode(hasWindowingBetween);
    }

    public void                     setExpWindowing1(Expression windowingNum) {
        m_overPart.setExpWindowing1(windowingNum);
    }
    public void                     setExpWindowing2(Expression windowingNum) {
        m_overPart.setExpWindowing2(windowingNum);
    }
    public void                     addStrWindowing1(String   windowingChar) {
        m_overPart.addStrWindowing1(windowingChar);
    }
    public void                     addStrWindowing2(String   windowingChar) {
        m_overPart.addStrWindowing2(windowingChar);
    }
    public FunctionOver             getOverPart() {
        return m_overPart;
    }



    @Override
    protected void scanFunctionTrailer(int indent, ModelScan scan) throws ParserException {
        // The order is fixed: OVER is scanned before KEEP.
        if (m_hasOver) {
            m_overPart.performScan(indent, scan);
        }
        if (m_keepPart != null) {
            m_keepPart.performScan(indent, scan);
        }
    }

}

/*
 * Models a KEEP clause, named "keep", whose ORDER BY elements are scanned comma-separated in place
 * of ordinary arguments. FunctionWithOverPart scans it as part of its trailer, after the OVER part
 * when one is present.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class FunctionKeepPart extends FunctionWithOverPart {

    private ModelList m_orderByElements = new ModelList();

    public FunctionKeepPart() {
        setName("keep");
    }

    @SuppressWarnings("unused")
    public void setKeepFunctionName(String keepFunctionname) {
        // Do nothing.
    }

    public void addOrderByElement(OrderBy orderByElement) {
        m_orderByElements.addLast(orderByElement);
    }

    @Override
    protected void scanFunctionArguments(int indent, ModelScan scan) throws ParserException {
        m_orderByElements.performScan(indent, ", ", scan);
    }

}

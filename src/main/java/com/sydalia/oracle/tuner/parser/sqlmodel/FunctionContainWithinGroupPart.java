/*
 * Adds ORDER BY elements to a function, scanned comma-separated as its trailer; because this
 * overrides scanFunctionTrailer without calling the parent, any OVER or KEEP part set on it is not
 * scanned.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class FunctionContainWithinGroupPart extends FunctionWithOverPart {

    private ModelList m_orderByElements = new ModelList();

    public void addOrderByElement(OrderBy orderByElement) {
        m_orderByElements.addLast(orderByElement);
    }

    @Override
    protected void scanFunctionTrailer(int indent, ModelScan scan) throws ParserException {
        m_orderByElements.performScan(indent, ", ", scan);
    }
}

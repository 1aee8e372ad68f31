/*
 * Models an XMLAGG call: scanning visits the argument list comma-separated when it exists, then
 * the optional ORDER BY.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 * Xmlagg function.
 *
 */
public class FunctionXmlagg extends ExpressionFunction {

    /**
     * Null unless setOrderBy was called.
     */
    private OrderBys m_orderBy = null;


    public void setOrderBy(OrderBys orderBy) {
        m_orderBy = orderBy;
    }

    @Override
    protected void scanFunctionArguments(int indent, ModelScan scan) throws ParserException {
        ModelList parameters = getArgumentList();

        // Both parts are optional; with neither present, nothing is scanned.
        if (parameters != null) {
            parameters.performScan(indent, ", ", scan);
        }
        if (m_orderBy != null) {
            m_orderBy.performScan(indent, scan);
        }
    }

}

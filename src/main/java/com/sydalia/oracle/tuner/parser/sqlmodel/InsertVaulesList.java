/*
 * Insert target with an explicit list of value expressions and optional return values.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

public class InsertVaulesList extends InsertValues {
    private ExpressionsLists m_valuesList = new ExpressionsLists();
    private ReturnValues m_returnValues = null;

    public void addValue(Expression expression) {
        m_valuesList.addExpression(expression);
    }

    public void setReturnValues(ReturnValues returnvalues) {
        m_returnValues = returnvalues;
    }

    @Override
    public void scanValuesPart(int indent, ModelScan scan) throws ParserException {
        // Only a non-empty value list gets a new-line format keyed by getUSN() before it, and its
        // values are scanned one level deeper. Return values are scanned at the given level.
        if (m_valuesList.getFirst() != null) {
            scan.addFormat(getUSN(),FormatActionContainer.getFormatNL() );
            m_valuesList.performScan(indent + 1,scan);
        }
        if (m_returnValues != null) {
            m_returnValues.performScan(indent,scan);
        }
    }
}

/*
 * Holds the boolean condition of a HAVING clause; scanning first queues indent-out, newline and
 * indent-in format actions keyed by its USN, then scans the condition at the current indent.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

public class Having extends ParserObject implements InterfaceClause {

    private ExpressionBoolean   m_having;


    public void setCondition(ExpressionBoolean having) {
        m_having = having;
    }

    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {

        // The three actions go in this order, the same sequence Froms and GroupBys queue before
        // their items.
        scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentOut());
        scan.addFormat(getUSN(), FormatActionContainer.getFormatNL());
        scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentIn());

        // perform having scan
        m_having.performScan(indent, scan);
    }

}

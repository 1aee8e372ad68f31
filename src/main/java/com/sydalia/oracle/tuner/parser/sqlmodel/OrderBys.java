/*
 * Holds the terms of an ORDER BY list in parse order and scans each in turn. Before the terms it
 * queues three format actions on its own USN, indent out, new line and indent in, in that order at
 * the start of the clause.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

/**
 * Description : OrderBys container for list of OrderBy expressions
 *
 */

public class OrderBys extends ParserObject
{
    private ModelList m_orderElements = new ModelList();

    /**
     * Accepts the flag and stores nothing.
     */
    public void setSibling(boolean sibling)
    {}

    public void addOrderByElement(OrderBy orderBy)
    {
        m_orderElements.addLast(orderBy);
    }

    @Override
    public void performStandaloneDataScan(int scanLevel, ModelScan scan)
            throws ParserException
    {
        scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentOut());
        scan.addFormat(getUSN(), FormatActionContainer.getFormatNL());
        scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentIn());

        m_orderElements.performScan(scanLevel, ", ", scan);

    }
}

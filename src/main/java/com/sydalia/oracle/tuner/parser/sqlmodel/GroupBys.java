/*
 * Holds the list of GROUP BY elements and formats them: before scanning it queues indent-out,
 * newline and indent-in actions under its USN, then scans the elements separated by a comma and a
 * newline at one deeper indent.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

public class GroupBys extends ParserObject {

    private ModelList m_grouping = new ModelList();


    public void addGrouping(GroupBy newGroupBy) {
        m_grouping.addLast(newGroupBy);
    }

    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {

        scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentOut());
        scan.addFormat(getUSN(), FormatActionContainer.getFormatNL());
        scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentIn());

        // The elements themselves scan at the current indent; only the newline in the separator
        // uses indent + 1.
        m_grouping.performScan(indent, ',' + StringManipulation.getNewLine(indent + 1), scan);
    }

}

/*
 * Models a FOR UPDATE clause whose only kept data is an optional column list. Its scan first
 * registers layout actions for the clause and then scans the columns. The skip, wait and no-wait
 * setters accept values but do not store them, so those settings never reach the scan.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

public class ForUpdate extends ParserObject implements InterfaceClause
{
    /**
     * Created on the first addColumn; null means the clause has no column list.
     */
    private ModelList       m_columns = null;

    public void setSkip(boolean skip)
    {
    }

    public void addColumn(Expression column)
    {
        if (m_columns==null)
        {
            m_columns = new ModelList();
        }
        m_columns.addLast(column);
    }

    public void setNoWait()
    {
    }

    public void setWait(int time)
    {
    }

    /**
     * @see com.sydalia.oracle.tuner.parser.physical.api.ParserObject#performStandaloneDataScan(int, ModelScan)
     */
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException
    {
        // The three actions are registered under this clause's USN in a fixed order: indent out,
        // new line, indent in. Changing that order changes the layout the formatter produces.
        scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentOut());
        scan.addFormat(getUSN(), FormatActionContainer.getFormatNL());
        scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentIn());

        if (m_columns!=null)
        {
            // Columns are separated by a comma and a space; with no columns, only the format
            // actions are registered.
            m_columns.performScan(indent, ", ", scan);
        }
    }
}

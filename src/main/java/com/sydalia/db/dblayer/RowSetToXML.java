package com.sydalia.db.dblayer;

import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Writes the rows of a RowSet in the rowset XML format:
 * <pre>
 *   &lt;row rownum="1"&gt;
 *     &lt;COLUMN_NAME&gt;value&lt;/COLUMN_NAME&gt;
 *     ...
 *   &lt;/row&gt;
 * </pre>
 * A null value is written as an empty element. The cursor is left on the last written row, so
 * a following next() tells whether rows beyond maxRows remain.
 */
public class RowSetToXML {
    private static final String ROW_ELEMENT = "row";
    private static final String ROWNUM_ATTR = "rownum";

    private RowSet rowSet = null;

    /**
     * @param rowSet the rows to write.
     */
    public RowSetToXML(RowSet rowSet) {
        this.rowSet = rowSet;
    }

    /**
     * Writes the rows into an output stream.
     * @param out output stream.
     * @param maxRows maximal number of rows to write; 0 (or less) means all rows.
     * @param skipRows number of rows to skip before writing.
     * @param firstRowNum rownum of the first written row.
     * @return number of rows written.
     * @exception DBLayerException is thrown when the rows cannot be read or written.
     */
    public int printXML(OutputStream out, int maxRows, int skipRows, int firstRowNum)
        throws DBLayerException {
        XMLOutputter outputter = new XMLOutputter();
        int rowsCnt = 0;
        if (!skip(skipRows))
            return rowsCnt;

        try {
            while (((maxRows <= 0) || (rowsCnt < maxRows)) && rowSet.next()) {
                outputter.output(rowToXML(firstRowNum + rowsCnt), out);
                rowsCnt++;
            }
        } catch (IOException e) {
            throw new DBLayerException("Failed to write rows.", e);
        }
        return rowsCnt;
    }

    /**
     * Adds the rows to an XML element.
     * @param parentEl element the rows are added to.
     * @param maxRows maximal number of rows to add; 0 (or less) means all rows.
     * @param skipRows number of rows to skip before adding.
     * @param firstRowNum rownum of the first added row.
     * @return number of rows added.
     * @exception DBLayerException is thrown when the rows cannot be read.
     */
    public int toXML(Element parentEl, int maxRows, int skipRows, int firstRowNum)
        throws DBLayerException {
        int rowsCnt = 0;
        if (!skip(skipRows))
            return rowsCnt;

        while (((maxRows <= 0) || (rowsCnt < maxRows)) && rowSet.next()) {
            parentEl.addContent(rowToXML(firstRowNum + rowsCnt));
            rowsCnt++;
        }
        return rowsCnt;
    }

    /**
     * Moves the cursor over the rows to skip.
     * @return false if the rows ran out while skipping.
     */
    private boolean skip(int skipRows) throws DBLayerException {
        for (int i = 0; i < skipRows; i++)
            if (!rowSet.next())
                return false;
        return true;
    }

    /**
     * Builds the element of the current row. The column names are read for every row, because
     * a merged row set may change them between rows.
     */
    private Element rowToXML(int rowNum) throws DBLayerException {
        Element row = new Element(ROW_ELEMENT);
        row.setAttribute(ROWNUM_ATTR, Integer.toString(rowNum));

        String[] columns = rowSet.getColumns();
        for (int i = 0; i < columns.length; i++) {
            String value = rowSet.getString(i + 1);
            row.addContent(new Element(columns[i]).setText(value == null ? "" : value));
        }
        return row;
    }
}

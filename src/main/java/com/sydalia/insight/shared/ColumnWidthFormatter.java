package com.sydalia.insight.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * Formats rows of values into left-aligned, fixed-width columns.
 */
public class ColumnWidthFormatter
{
    // The number of spaces between columns
    private int gapSize;
    // A matrix containing the rows
    private List<String[]> rows;
    // The calculated column widths based on the values in the current rows in "rows"
    private int[] columnWidths;

    /**
     * gapSize is added to every column but the last, so a gap of 2 puts at least two spaces
     * between the end of the widest value and the next column.
     */
    public ColumnWidthFormatter(int aGapSize)
    {
        gapSize = aGapSize;
        rows = new ArrayList<String[]>();
    }

    /**
     * @param aRow   Adds a new row to the row list. The number of columns is taken from the first row.
     */
    public void addRow(final Object[] aRow)
    {
        // Initialization
        if (columnWidths == null)
        {
            // All later rows are assumed to have no more columns than the first; a longer row
            // overflows this array, and a value that is null fails on toString.
            columnWidths = new int[aRow.length];
        }

        // Storing of the row as strings
        String[] strings = new String[aRow.length];
        for (int i = 0; i < strings.length; i++)
        {
            String s = aRow[i].toString();
            columnWidths[i] = Math.max(columnWidths[i], s.length());
            strings[i] = s;
        }

        rows.add(strings);
    }

    public String[] getRows()
    {
        // Formatting

        String[] result = new String[rows.size()];
        int i = 0;

        for (String[] row : rows)
        {            
            StringBuilder buffer = new StringBuilder();
            for (int j = 0; j < row.length; j++)
            {
                String field = row[j];

                // Calling getRows a second time pads the stored rows again, because the strings
                // are replaced inside the rows list.
                if (j == row.length-1)
                {
                    // The last column is not padded, only followed by a newline, so rows carry no
                    // trailing spaces.
                    row[j] = field + "\n";
                }
                else
                {
                    if (field.length() <= columnWidths[j])
                    {
                        // With width 5 and gap 2 the format is "%1$-7s", so "abc" becomes "abc"
                        // plus four spaces.
                        row[j] = String.format("%1$-" + (columnWidths[j] + gapSize) + "s", field);
                    }
                }

                buffer.append(row[j]);
            }

            result[i++] = buffer.toString();
        }

        return result;
    }
}

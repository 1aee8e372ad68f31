/*
 * Reorders the row children of a rowset using a RowsComparator built from the order-by items and
 * data types, then renumbers the rows. Any failure, including one thrown by the comparator,
 * becomes error 25253.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

public class SortFormatter {
    public static void execute(Element RowSet, ArrayList OrderByItems,
        int[] DataTypes) throws FocalPointException {
        try {
            ISLogger.writeLogStart();

            // writes the rowset to log
            ISLogger.writeLogXML(Level.FINER, RowSet,
                "The rowset before performing the sort:", true);

            List RowsList = RowSet.getChildren("row");

            // An empty rowset is left as it is, apart from logging.
            if (RowsList.size() > 0) {
                Object[] Rows = new Object[RowsList.size()];

                // converts the list into an array
                for (int i = 0; i < RowsList.size(); i++) {
                    Rows[i] = RowsList.get(i);
                }

                // removes the rows from the rowset
                RowSet.removeChildren("row");

                // sorts the rows
                RowsComparator Sorter = new RowsComparator(OrderByItems,
                        DataTypes);
                // Arrays.sort on objects is stable, so rows the comparator ranks as equal keep
                // their original relative order.
                Arrays.sort(Rows, Sorter);

                // adds the sorted row again
                for (int i = 0; i < Rows.length; i++) {
                    Element Row = (Element) Rows[i];
                    // rownum is rewritten 1-based in sorted order, replacing any earlier value.
                    // The rows are appended after any non-row children left in the rowset.
                    Row.setAttribute("rownum", String.valueOf(i + 1));
                    RowSet.addContent(Row.detach());
                }
            }

            // writes the rowset to log
            ISLogger.writeLogXML(Level.FINER, RowSet,
                "The rowset after performing the sort:", true);

            ISLogger.writeLogEnd();
        } catch (Exception e) {
            throw FocalPointException.createException(25253);
        }
    }
}

/*
 * Cuts a rowset down to its first TopN row children and turns any failure into error 25251.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.util.List;

import org.jdom.Element;

public class TopNFormatter {
    public static void execute(Element RowSet, int TopN)
        throws FocalPointException {
        try {
            ISLogger.writeLogStart();

            // writes the rowset to log
            ISLogger.writeLogXML(Level.FINER, RowSet,
                "The rowset before performing the top N:", true);

            List RowsList = RowSet.getChildren("row");

            // removes the extra rows
            if (RowsList.size() > TopN) {
                for (int i = RowsList.size() - 1; i >= TopN; i--) {
                    // JDOM's getChildren list is live, so removing from it detaches the row from
                    // RowSet. Removal runs from the end: for example, 5 rows with TopN 3 drops
                    // index 4, then index 3.
                    RowsList.remove(i);
                }
            }

            // writes the rowset to log
            ISLogger.writeLogXML(Level.FINER, RowSet,
                "The rowset after performing the top N:", true);

            ISLogger.writeLogEnd();
        } catch (Exception e) {
            throw FocalPointException.createException(25251);
        }
    }
}

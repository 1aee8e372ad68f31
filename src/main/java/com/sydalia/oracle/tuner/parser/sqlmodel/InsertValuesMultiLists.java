/*
 * Keeps the insert targets in order and scans them one indent level deeper, each separated by a
 * space and a new line at that indent.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class InsertValuesMultiLists extends ParserObject {
    private ModelList m_valuesMultiLists = new ModelList();

    public void addValues(InsertValues insertValues) {
        m_valuesMultiLists.addLast(insertValues);
    }

    /**
     * Returns null for an empty list; otherwise returns the table of the first target only.
     */
    public FromSimple getFirstTable() {
        if (m_valuesMultiLists.size() == 0) {
            return null;
        } else {
            InsertValues iv = (InsertValues) m_valuesMultiLists.getFirst();
            return iv.getTable();
        }
    }

    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {
        m_valuesMultiLists.performScan(indent + 1,
                ' ' + StringManipulation.getNewLine(indent + 1),scan);
    }
}

/*
 * Base for one insert target: the table, an optional column list, and a values part supplied by
 * subclasses. Scanning visits the table, then the columns if any, then the values part one indent
 * level deeper.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public abstract class InsertValues extends ParserObject {
    private FromSimple m_table;
    private ModelList m_columns = new ModelList();

    public void setTable(FromSimple table) {
        m_table = table;
    }

    public void addColumn(Column column) {
        m_columns.addLast(column);
    }

    public FromSimple getTable() {
        return m_table;
    }

    public ModelList getColumns() {
        return m_columns;
    }

    /**
     * Shares the other object's column list instead of copying it, so later addColumn calls on
     * either object change both.
     */
    public void copyMainDetails(InsertValues other) {
        m_table = other.getTable();
        m_columns = other.getColumns();
    }


    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {
        m_table.performScan(indent, scan);
        if (!m_columns.isEmpty()) {
            // Columns are separated by a comma and a new line at two levels deeper than the table.
            m_columns.performScan(indent,','
                    + StringManipulation.getNewLine(indent + 2),scan);
        }

        scanValuesPart(indent + 1,scan);
    }

    protected abstract void scanValuesPart(int indent, ModelScan scan) throws ParserException;

}

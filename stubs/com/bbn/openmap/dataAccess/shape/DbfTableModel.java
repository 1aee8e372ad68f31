/*
 * Stand-in for com.bbn.openmap.dataAccess.shape.DbfTableModel of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.dataAccess.shape;

import java.util.ArrayList;
import java.util.List;
import javax.swing.table.AbstractTableModel;

/**
 * The attribute table (.dbf) of a shape file: one record, a list of column values, per graphic.
 */
public class DbfTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final int m_columnCount;
    private final List<ArrayList<Object>> m_records = new ArrayList<ArrayList<Object>>();

    public DbfTableModel(int columnCount) {
        m_columnCount = columnCount;
    }

    public int getRowCount() {
        return m_records.size();
    }

    public int getColumnCount() {
        return m_columnCount;
    }

    public Object getValueAt(int row, int column) {
        List<Object> record = m_records.get(row);
        return column < record.size() ? record.get(column) : null;
    }

    public List<Object> getRecord(int row) {
        return m_records.get(row);
    }

    public void remove(int row) {
        m_records.remove(row);
        fireTableRowsDeleted(row, row);
    }
}

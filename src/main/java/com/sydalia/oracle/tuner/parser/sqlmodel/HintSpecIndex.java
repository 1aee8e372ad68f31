/*
 * Describes an index inside a hint, either by index name or by a list of column expressions. When
 * a name is set, scanning visits only the name; otherwise it visits the columns.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataHint;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class HintSpecIndex extends ParserObject {
    private IndexName m_index = null;
    private ModelList m_columns = null;
    /**
     * Picks the column separator during the scan: true gives ", " and false gives a single space.
     */
    private boolean m_comma = false;

    public IndexName getIndex() {
        return m_index;
    }

    public ModelList getColumns() {
        return m_columns;
    }

    public void setComma(boolean exists) {
        m_comma = exists;
    }

    public void setIndex(IndexName index) {
        m_index = index;
    }

    /**
     * The column list is created on the first call, so getColumns returns null until a column is
     * added.
     */
    public void addColumn(Expression column) {
        if (m_columns == null) {
            m_columns = new ModelList();
        }

        m_columns.addLast(column);
    }

    @Override
    protected Class getMyLogicDataType() throws ParserException {
        return LogicDataHint.class;
    }

    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {
        if (m_index != null) {
            m_index.performScan(indent,scan);
        } else {
            String seperator;
            if (m_comma) {
                seperator = ", ";
            } else {
                seperator = " ";
            }

            m_columns.performScan(indent,seperator,scan);
        }
    }

}

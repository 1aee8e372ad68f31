/*
 * Records where one output column of a query comes from: its alias, table alias, real name,
 * computed flag, inner position, the FROM items that supply it and any Column models bound to it.
 * The real name and sources given at construction act as defaults. When exactly one Column is
 * attached, getColumnRealName defers to that column's logic data. getSources does the same, but
 * only when no sources were given.
 */
package com.sydalia.oracle.tuner.parser.logic;

import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.ModelList;

import java.util.ArrayList;
import java.util.List;

public class ColumnSource {
    private String m_columnRealName;
    private String m_columnAlias;

    private List<FromSimple> m_sources;
    private String m_tableAlias;

    private boolean m_computed;

    private int m_innerPosition;

    private ModelList m_columns;

    /**
     * froms may be null, and getSources then falls back to the attached column; a null columns
     * argument keeps the freshly created empty list.
     */
    public ColumnSource(List<FromSimple> froms, String columnAlias, String tableAlias, String columnRealName, boolean computed,
            int innerPosition, ModelList columns) {
        m_columns = new ModelList();
        m_sources = froms;
        init(columnAlias, tableAlias, columnRealName, computed, innerPosition);
        if (columns != null) {
            m_columns = columns;
        }
    }

    /**
     * Wraps the single FROM item in a new list, so getSources returns that list directly and never
     * consults the columns.
     */
    public ColumnSource(FromSimple from, String columnAlias, String tableAlias, String columnRealName, boolean computed,
            int innerPosition) {
        m_columns = new ModelList();
        m_sources = new ArrayList<FromSimple>();
        m_sources.add(from);
        init(columnAlias, tableAlias, columnRealName, computed, innerPosition);
    }

    private void init(String columnAlias, String tableAlias, String columnRealName, boolean computed, int innerPosition) {
        m_tableAlias = tableAlias;
        m_columnRealName = columnRealName;
        m_columnAlias = columnAlias;
        m_computed = computed;
        m_innerPosition = innerPosition;
    }

    public void setColumnAlias(String columnName) {
        m_columnAlias = columnName;
    }

    public void addColumn(Column column) {
        m_columns.add(column);
    }

    public boolean isComputed() {
        return m_computed;
    }

    public String getColumnAlias() {
        return m_columnAlias;
    }

    public String getColumnRealName() {
        // With zero or several attached columns there is no single column to ask, so the stored
        // name is returned.
        if (m_columns.size() != 1) {
            return m_columnRealName;
        }
        LogicDataColumn logic = (LogicDataColumn) getFirstColumn().getLogicData();
        return logic.getColumnRealName();
    }

    public List<FromSimple> getSources() {
        if (m_sources != null) {
            return m_sources;
        }

        // Without explicit sources and without exactly one attached column no origin can be
        // chosen, so null is returned.
        if (m_columns.size() != 1) {
            return null;
        }

        LogicDataColumn logic = (LogicDataColumn) getFirstColumn().getLogicData();
        return logic.getSources();
    }

    public String getTableAlias() {
        return m_tableAlias;
    }

    public Column getColumn() {
        return getFirstColumn();
    }

    public Column getFirstColumn() {
        return (Column) m_columns.getFirst();
    }

    public ModelList getColumns() {
        return m_columns;
    }

    public int getInnerPosition() {
        return m_innerPosition;
    }
}

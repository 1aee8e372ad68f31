/*
 * Logic for a selected value: its columns in insertion order, each a name paired with column
 * logic, plus a source FROM item and a source size.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;

import java.util.LinkedList;
import java.util.List;

public class LogicDataSelectedValue extends LogicData {

    /**
     * addColumn appends without checking for repeated names, so the same name can appear more than
     * once.
     */
    private final List<SelectedValueColumnData> m_columns = new LinkedList<SelectedValueColumnData>();
    /**
     * Source size starts at -1 and the source at null until set.
     */
    private int m_sourceSize = -1;
    private FromSimple m_source;

    public void addColumn(String columnName, LogicDataColumn logic){
        SelectedValueColumnData data = new SelectedValueColumnData(columnName, logic);
        m_columns.add(data);
    }

    public List<SelectedValueColumnData> getColumns(){
        return m_columns;
    }

    public FromSimple getSource() {
        return m_source;
    }

    public void setSource(FromSimple source) {
        this.m_source = source;
    }

    public int getSourceSize() {
        return m_sourceSize;
    }

    public void setSourceSize(int size) {
        this.m_sourceSize = size;
    }
}

/*
 * Pairs a column name with its column logic; both are fixed at construction.
 * LogicDataSelectedValue.addColumn creates these.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

public class SelectedValueColumnData {

    private final String m_columnName;
    private final LogicDataColumn m_columnLogic;

    public SelectedValueColumnData(String name, LogicDataColumn logic){
        m_columnLogic = logic;
        m_columnName = name;
    }

    public String getColumnName() {
        return m_columnName;
    }

    public LogicDataColumn getColumnLogic() {
        return m_columnLogic;
    }
}

/*
 * Logic for an expression: the columns it contains and whether it holds subqueries.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

import com.sydalia.oracle.tuner.parser.sqlmodel.Column;

import java.util.List;

public class LogicDataExpression extends LogicData implements LogicDataContainsColumnsInterface {

    private boolean m_isContainSubQueries = false;

    /**
     * Null until set. setContainsColumns stores the caller's list as given, not a copy.
     */
    private List<Column> m_containsColumns;

    @Override
    public List<Column> getContainsColumns() { return m_containsColumns; }

    @Override
    public void setContainsColumns(List<Column> containsColumns) { this.m_containsColumns = containsColumns; }

    public boolean isContainSubQueries(){ return m_isContainSubQueries; }

    public void setContainSubQueries(boolean containSubQueries) { this.m_isContainSubQueries = containSubQueries; }

}

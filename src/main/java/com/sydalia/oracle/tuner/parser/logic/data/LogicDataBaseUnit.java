/*
 * Holds the state shared by query-like units: the FROM items and nested subqueries in insertion
 * order, the columns available from the FROM items and the selected columns, and a pending set of
 * unresolved columns. Subclasses decide whether the unit represents a main view.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

import com.sydalia.oracle.tuner.parser.logic.ColumnsSources;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceColumn;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;

import java.util.HashSet;
import java.util.LinkedList;

public abstract class LogicDataBaseUnit extends LogicData {
    private LinkedList m_froms = new LinkedList();
    private LinkedList m_subQueries = new LinkedList();
    private ColumnsSources m_fromColumns = new ColumnsSources();
    private ColumnsSources m_selectedColumns = new ColumnsSources();
    /**
     * As a set, adding the same column twice keeps one entry, judged by its equals and hashCode.
     */
    private HashSet m_unresolved = new HashSet();

    public abstract boolean isRepresentMainView();

    public LinkedList getFroms(){
        return m_froms;
    }

    public LinkedList getSubQueries(){
        return m_subQueries;
    }

    public ColumnsSources getFromColumns(){
        return m_fromColumns;
    }

    public ColumnsSources getSelectedColumns(){
        return m_selectedColumns;
    }

    /**
     * Hands the collected set to the caller and starts an empty one, so each added column is
     * returned by a single fetch. A second call in a row returns an empty set.
     */
    public HashSet fetchUnresolved(){
        HashSet temp = m_unresolved;
        m_unresolved = new HashSet();
        return temp;
    }

    public void addSubQuery(SubQuery subQuery){
        m_subQueries.addLast(subQuery);
    }

    public void addUnresolved(InterfaceColumn column){
        m_unresolved.add(column);
    }
}

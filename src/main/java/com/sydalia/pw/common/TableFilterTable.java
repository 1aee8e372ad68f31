package com.sydalia.pw.common;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered filter lines of one table, keyed in practice by column name.
 */
public class TableFilterTable
{
    /*
     * table name
     */
    private String m_tableName = null;

    /*
     * content of all filter lines of a table : collection of TableFilterLine objects
     */
    private List <TableFilterLine> filterLines = new ArrayList<>();

    /**
     * @param tableName
     */
    public TableFilterTable(String tableName)
    {
        m_tableName = tableName;
    }

    /**
     * add new filter line to table filter entity
     *
     * @param tfl
     */
    void addFilterLine(TableFilterLine tfl)
    {
        filterLines.add(tfl);
    }

    /**
     * Update filter line
     *
     * @param tfl
     */
    void updateFilterLine(TableFilterLine tfl)
    {
        // The replaced line moves to the end of the list, so order changes; a column not already
        // present is not added.
        for (int i=0; i<filterLines.size(); i++) {
            if (filterLines.get(i).getColumnName().equals(tfl.getColumnName())){
                // After removing at i the next line shifts into i and is skipped, which is
                // harmless only while column names are unique.
                filterLines.remove(i);
                filterLines.add(tfl);
            }
        }
    }

    /**
     * get table name
     *
     * @return table name
     */
    public String getTableName()
    {
        return m_tableName;
    }

    /**
     * get filter lines
     */
    public List <TableFilterLine> getFilterLines()
    {
        // Returns the live list, so callers' changes affect this table.
        return filterLines;
    }

    /**
     * get all TableFilterLine objects whose column should be handled
     *
     * @return list of TableFilterLine objects
     */
    public List <TableFilterLine> getHandledFilterLines()
    {
        List <TableFilterLine> list = new ArrayList<>();

        for(int counter = 0; counter < filterLines.size(); counter++)
        {
            if ((filterLines.get(counter)).shouldColumnBeHandled())
            {
                list.add(filterLines.get(counter));
            }
        }
        return list;
    }

    /**
     * get all columns names whose column should be handled
     *
     * @return list of columns names
     */
    public List<String> getHandledColumnsNames()
    {
        List<String> list = new ArrayList<>();

        for(int counter = 0; counter < filterLines.size(); counter++)
        {
            if ((filterLines.get(counter)).shouldColumnBeHandled())
            {
                list.add(filterLines.get(counter).getColumnName());
            }
        }
        return list;
    }

    /**
     * get predicate list from table filter
     *
     * @return list of predicate objects
     */
    public List<Predicate> getPredicateList() throws PssInternalException
    {
        List <Predicate> list = new ArrayList<>();

        Predicate p = null;

        for(int counter = 0; counter < filterLines.size(); counter++)
        {
            // Each non-null predicate is chained with "AND", including the last one.
            if (null != (p = (filterLines.get(counter)).toPredicate()))
            {
                p.setNextCondition("AND");
                list.add(p);
            }
        }
        return list;
    }

    /**
     * get the first simple predicate from table filter
     *
     * @return the first simple predicate, or null if there is none
     */
    public Predicate getSimplePredicateList() throws PssInternalException
    {
        Predicate p = null;

        for(int counter = 0; counter < filterLines.size(); counter++)
        {
            // Once p is set the short-circuit stops further toSimplePredicate calls.
            if ((null == p) && (null != (p = (filterLines.get(counter)).toSimplePredicate())))
            {
                p.setNextCondition("AND");
            }
        }
        return p;
    }

    /**
     * get table filter line by column name
     *
     * @param columnName
     * @return table filter line
     */
    public TableFilterLine getLineByColumnName(String columnName)
    {
        TableFilterLine tfl = null;
        // The loop stops at the first match, so a duplicate column name returns the earlier line.
        for(int counter = 0; counter < filterLines.size() && null == tfl; counter++)
        {
            if((filterLines.get(counter)).getColumnName().equals(columnName))
            {
                tfl = filterLines.get(counter);
            }
        }
        return tfl;
    }
}

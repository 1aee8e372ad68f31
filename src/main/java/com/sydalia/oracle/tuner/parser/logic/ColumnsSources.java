/*
 * Keeps an ordered list of ColumnSource entries and finds those that a column reference could
 * denote. Entries are appended or prepended. getColumnSources scans them in list order, matching
 * on alias and, for a table-qualified column, on table alias, both ignoring case.
 */
package com.sydalia.oracle.tuner.parser.logic;

import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.ModelList;

import java.util.Iterator;
import java.util.LinkedList;

public class ColumnsSources {
    private LinkedList m_columns = new LinkedList();

    public void addColumnSource(ColumnSource source) {
        m_columns.addLast(source);
    }

    public void addColumnSourceReverseOrder(ColumnSource source) {
        m_columns.addFirst(source);
    }

    public LinkedList getColumnsSources() {
        return m_columns;
    }

    /**
     * Returns every match, not just the first; for a reference A.ID, an entry aliased "id" with
     * table alias "a" matches, while one with a null table alias does not.
     */
    public ModelList getColumnSources(Column column) {
        ModelList list = new ModelList();

        Iterator columns = m_columns.iterator();
        while (columns.hasNext()) {
            ColumnSource source = (ColumnSource) columns.next();

            if (checkIdentical(column, source))
                list.add(source);

        }
        return list;
    }

    private static boolean checkIdentical(Column column, ColumnSource source) {

        if (source == null)
            return false;

        if (column == null)
            return false;

        if (!checkIdenticalColumnName(column, source))
            return false;

        if (!checkIdenticalTableName(column, source))
            return false;

        return true;
    }

    private static boolean checkIdenticalColumnName(Column column, ColumnSource source) {

        // The source alias must not be null here, since equalsIgnoreCase is called on it.
        if (source.getColumnAlias().equalsIgnoreCase(column.getName()))
            return true;

        return false;
    }

    private static boolean checkIdenticalTableName(Column column, ColumnSource source) {
        // An unqualified column can come from any table, so a bare ID matches each entry aliased
        // id regardless of its table alias.
        if (column.getPrefixTable() == null)
            return true;

        if (source.getTableAlias() == null)
            return false;

        if (source.getTableAlias().equalsIgnoreCase(column.getPrefixTable().getTableName()))
            return true;

        return false;
    }
}

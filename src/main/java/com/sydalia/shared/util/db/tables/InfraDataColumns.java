/*
 * Maps column names to positions in a row and serves as the layout of a table of InfraDataRow
 * values. Equality and hash are computed from toString, which lists only the names, so the indexes
 * play no part in either.
 */
package com.sydalia.shared.util.db.tables;

import com.sydalia.shared.util.string.EnhancedString;

import java.util.Hashtable;

public class InfraDataColumns
{
    private Hashtable<String, Integer>   m_columns;

    public InfraDataColumns()
    {
        m_columns = new Hashtable<String, Integer>();
    }

    public void setColumn(String name, Integer index)
    {
        m_columns.put(name, index);
    }

    public Integer getColumnIndex(String name)
    {
        return m_columns.get(name);
    }

    public int size()
    {
        return m_columns.size();
    }

    /**
     * Returns true only if every given name is a key. Called with no names, it returns true.
     */
    public boolean containsColumns(String ...names)
    {
        for (String name : names)
        {
            if (!m_columns.containsKey(name))
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof InfraDataColumns))
        {
            return false;
        }

        return toString().equals(other.toString());
    }

    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }

    @Override
    public String toString()
    {
        String columns = "( ";

        for (String column : m_columns.keySet())
        {
            columns += column + ",";
        }

        columns += " )";

        // For columns A and B, in the table's iteration order, the loop builds "( A,B, )", and the
        // trailing ", )" is replaced with " )". An empty layout gives "(  )".
        return new EnhancedString(columns).replaceAll(", )", " )");
    }
}

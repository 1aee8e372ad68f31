/*
 * A fixed-size row of string cells whose equality and hash come from its toString text, so rows
 * with equal cell values collapse to one in a HashSet.
 */
package com.sydalia.shared.util.db.tables;

import com.sydalia.shared.util.string.EnhancedString;

public class InfraDataRow
{
    private String[]      m_data;

    public InfraDataRow(int rowSize)
    {
        m_data = new String [rowSize];
    }

    public void setData(int index, String value)
    {
        m_data[index] = value;
    }

    public void setData(int index, int value)
    {
        // Ints are stored as decimal text: id 42 becomes "42" and must be matched as that string.
        setData(index, Integer.toString(value));
    }

    public String getData(int index)
    {
        return m_data[index];
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof InfraDataRow))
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
        String data = "( ";

        for (String cell : m_data)
        {
            // An unset cell is concatenated as the text null.
            data += cell + ",";
        }

        data += " )";

        return new EnhancedString(data).replaceAll(", )", " )");
    }
}

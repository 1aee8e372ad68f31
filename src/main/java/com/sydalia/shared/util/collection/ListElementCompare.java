/*
 * Orders list elements by text or by number, reading values through an EnhancedListFieldInterface
 * getter for one or more comma-separated column names. compare concatenates each element's values
 * across the columns. It then either compares the results case-insensitively or parses them as
 * long integers. The ascending flag picks the operand order in the private helpers.
 */
package com.sydalia.shared.util.collection;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.exception.PssInternalRuntimeException;

import java.util.Comparator;

/** compare object fields, as text or as numbers */
public class ListElementCompare<MyType> implements Comparator<MyType>
{
	/** constructor */
    public ListElementCompare(
            EnhancedListFieldInterface fieldGetter,
            String columnName,
            boolean ascending,
            boolean numeric)
    {
        m_fieldGetter = fieldGetter;
        m_ascending = ascending;
        m_columnName = columnName;
        m_numeric = numeric;
    }

    /** comparator */
	@Override
	public int compare(MyType objA, MyType objB)
    {
        String fieldA = "";
        String fieldB = "";
        try
        {
            String[] columns = m_columnName.split(",");
            // split returns an empty array only when the name consists solely of commas; then the
            // whole name goes to the getter once.
            if( columns.length > 0 )
            {
                for( String columnName : columns )
                {
                    String valueA = m_fieldGetter.getFieldValue( objA , columnName);
                    String valueB = m_fieldGetter.getFieldValue( objB , columnName);
                    // Null values count as empty text; with names "last,first" the compared keys
                    // are like "Smithjohn" against "Smithjane".
                    fieldA += valueA == null ? "" : valueA;
                    fieldB += valueB == null ? "" : valueB;
                }
            }
            else
            {
                fieldA = m_fieldGetter.getFieldValue(objA, m_columnName);
                fieldB = m_fieldGetter.getFieldValue(objB, m_columnName);
            }
        }
        catch (PssInternalException ex)
        {
            // Comparator.compare cannot throw checked exceptions, so getter failures are wrapped
            // in an unchecked one.
            throw new PssInternalRuntimeException( ex , "get field value error");
        }

        if (!m_numeric)
        {
            return compare(fieldA,fieldB);
        }

        // Empty or null text counts as zero; multi-column values concatenate digits, so "12" and
        // "3" parse as 123, and non-numeric text makes the Long constructor throw
        // NumberFormatException.
        if (fieldA == null || fieldA.equals("")) { fieldA="0"; }
        if (fieldB == null || fieldB.equals("")) { fieldB="0"; }
        Long longA = new Long(fieldA);
        Long longB = new Long(fieldB);
        return compare(longA , longB);
	}

    private int compare(Long fieldA, Long fieldB)
    {
        if (m_ascending)
        {
            return fieldA.compareTo(fieldB);
        }
        // Descending order swaps the operands instead of negating the result.
        return fieldB.compareTo(fieldA);
    }

    private int compare(String fieldA, String fieldB)
    {
        if (fieldA == null)
        {
            fieldA="";
        }
        if (fieldB == null)
        {
            fieldB="";
        }
        if (m_ascending)
        {
           return fieldA.compareToIgnoreCase(fieldB);
        }
        return fieldB.compareToIgnoreCase(fieldA);
    }

    private EnhancedListFieldInterface	m_fieldGetter;
    /**
     * Comma-separated field names handed to the getter.
     */
    private String                      m_columnName;
    private boolean                     m_ascending;
    private boolean 	m_numeric;

}

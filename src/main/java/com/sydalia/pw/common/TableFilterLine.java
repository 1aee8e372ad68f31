package com.sydalia.pw.common;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * One column's filter settings; handleColumn is "T", "F" or I3_NA, and must not be null since the
 * methods call equals on it.
 */
public class TableFilterLine
{
    /**
     * column name
     */
    private String m_columnName = null;

    /**
     * flag, we can handle with this column (T, F or _I3OTHER_)
     */
    private String m_handleColumn = null;

    /**
     * predefined DB filter operator on column
     */
    private String m_operator = null;
    /**
     * predefined DB filter value on column
     */
    private String m_value = null;
    /**
     * predefined free SQL filter on column
     */
    private String m_freeSql = null;
    
    
    /**
     * column name used as first argument of the simple predicate
     */
    private String PRED_FILTER = "FILTER";
    public static final String I3_NA = "_I3OTHER_";

    /**
     * @param columnName
     * @param handleColumn
     * @param operator
     * @param value
     * @param freeSql
     */
    public TableFilterLine(String columnName, String handleColumn, String operator, String value, String freeSql)
    {
        m_columnName = columnName;
        m_handleColumn = handleColumn;
        m_operator = operator;
        m_value = value;
        m_freeSql = freeSql;
    }
    
    public Predicate toPredicate() throws PssInternalException
    {
        // Lines flagged "F" never produce a predicate; I3_NA lines still may.
        if(m_handleColumn.equals("F"))
        {
        	return null;
        }

        // Both operator and value are needed; a column with either missing is unfiltered.
        if(null != m_operator && null != m_value)
        {

            //prepare first argument
            FirstArgument fArg = new FirstArgument();
            fArg.setColumn(m_columnName);

            //prepare second argument
            SecondArgument sArg = new SecondArgument();

            sArg.setValue(m_value);

            //prepare field predicate
            return new Predicate(fArg, m_operator, sArg, null);
        }
        else
        {
            return null;
        }
    }

    /**
     * Same rules as toPredicate, but the first argument is the fixed column FILTER instead of this
     * line's column.
     */
    public Predicate toSimplePredicate() throws PssInternalException
    {
        if(m_handleColumn.equals("F"))
        {
            return null;
        }

        if(null != m_operator && null != m_value)
        {

            //prepare first argument
            FirstArgument fArg = new FirstArgument();
            fArg.setColumn(PRED_FILTER);

            //prepare second argument
            SecondArgument sArg = new SecondArgument();

            sArg.setValue(m_value);

            //prepare field predicate
            return new Predicate(fArg, m_operator, sArg, null);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * check if we should handle the column filter
     *
     * @return true if we should handle the column filter
     */
    public boolean shouldColumnBeHandled()
    {
        // Only "T" counts as handled; I3_NA is treated as not handled here.
        return (m_handleColumn.equals("T"));
    }

    public String getColumnName()
    {
        return m_columnName;
    }

    public String getColumnOperator()
    {
        return m_operator;
    }

    public String getColumnValue()
    {
        return m_value;
    }

    public String getColumnFreeSql()
    {
        return m_freeSql;
    }

}

/*
 * Holds the data for one non-statistics partition and derives its name once, at construction, from
 * the table name and the partition value. The Oracle handler builds one per create request and
 * reads the name, column, value and method back to build its existence check and DDL. Later setter
 * calls change the stored fields but do not recompute the name.
 */
package com.sydalia.shared.partition;

import java.sql.Timestamp;

public class NonStatisticPartition
{
    private String m_partitionName = null;
    private String m_tableName = null;
    private String m_partitionColumnName = null;
    private Object m_partitionColumnValue = null;
    private String m_partitionMethod = null;

    public NonStatisticPartition(String tableName, String partitionColumnName, Object partitionColumnValue, String partitionMethod)
    {
        m_tableName = tableName;
        m_partitionColumnName = partitionColumnName;
        m_partitionColumnValue = partitionColumnValue;
        m_partitionMethod = partitionMethod;
        setPertitionName();
    }

    /**
     * Generates and sets partition name, according to tablename and partitionColumnValue.
     */
    private void setPertitionName()
    {
        // Requires a table name of at least 7 characters, or substring throws. For a table named
        // XX_ABCDEF this yields ABCD.
        String tablePrefix = m_tableName.substring(3, 7);   //skip the first 3 chars and use only the following 4 chars
        String suffix = m_partitionColumnValue.toString();

        if (m_partitionColumnValue instanceof Timestamp)
        {
            // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, so the first 19 characters
            // keep the seconds, and after the replacements the suffix reads yyyy_mm_dd_hh_mm_ss.
            // Any other value type is used as its toString text unchanged.
            suffix = m_partitionColumnValue.toString().substring(0, 19);    //cut off the decimals, but not the hour
            suffix = suffix.replace('-', '_');  //replace "-" with "_"
            suffix = suffix.replace(':', '_');  //replace ":" with "_"
            suffix = suffix.replace(' ', '_');  //replace " " with "_"
        }

        m_partitionName = tablePrefix + "_" + suffix;
    }    
    
    public void setPartitionName(String partitionName)
    {
        m_partitionName = partitionName;
    }

    public void setTableName(String tableName)
    {
        m_tableName = tableName;
    }
    
    public void setPartitionColumnName(String partitionColumnName)
    {
        m_partitionColumnName = partitionColumnName;
    }
    
    public void setPartitionColumnValue(Object partitionColumnValue)
    {
        m_partitionColumnValue = partitionColumnValue;
    }
    
    public String getPartitionName()
    {
        return m_partitionName;
    }

    public String getPartitionColumnName()
    {
        return m_partitionColumnName;
    }

    public String getTableName()
    {
        return m_tableName;
    }

    public Object getPatitionValue()
    {
        return m_partitionColumnValue;
    }
    
    public String getPartitionMethod()
    {
        return m_partitionMethod;
    }
}

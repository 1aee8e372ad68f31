package com.sydalia.oracle.tuner.recommend.entities.db;

import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.io.Serializable;

/**
 * Represents a column in a table (also "table-like" objects!). 
 *
 */
public class OracleColumn implements Serializable
{
    private String                                                  m_name;              // Column name.
    /**
     * Compared as a plain int code; convertToType maps the known codes to type names.
     */
    private int                                                     m_type;              // Column type. Do == and != to compare
    private int                                                     m_precision;         // Column precision.
    private int                                                     m_scale;             // Column scale.
    private boolean                                                 m_nullable;          // Column nullability.
    private int                                                     m_position;          // Column position (in the table/etc.)
    private int                                                     m_distinctValues;    // How many values does it have?
    /**
     * Kept only for serialization compatibility, so changing it breaks reading previously
     * serialized columns.
     */
    @SuppressWarnings("unused")
    private static final long                                      serialVersionUID = 5689700576573L;
    
    /**
    * Constructs the column from its values. 
    * 
    * @param columnName
    * @param columnType
    * @param columnPrecision
    * @param columnScale
    * @param columnNullability
    * @param position
    * @param distinctValues
    */
    public OracleColumn(String columnName, int columnType, int columnPrecision, int columnScale, boolean columnNullability, int position, int distinctValues)
    {
        m_name = columnName;
        m_type = columnType;
        m_precision = columnPrecision;
        m_scale = columnScale;
        m_nullable = columnNullability;
        m_position = position;
        m_distinctValues = distinctValues;
    }

    /**
     * Copy ctor.
     * @param org - the object to copy.
     */
    public OracleColumn(OracleColumn org)
    {
        super();
        // All fields are primitives or a String, so copying the values is a full copy; a null
        // argument throws NullPointerException.
        copy(org);
    }

    /**
     * A deep copy of another OracleColumn object.
     * 
     * @param org - the object to copy.
     */
    public void copy(OracleColumn org)
    {
        m_name = org.getName();
        m_type = org.getType();
        m_precision = org.getPrecision();
        m_scale = org.getScale();
        m_nullable = org.isNullable();
        m_position = org.getPosition();
        m_distinctValues = org.getDistinctValues();
    }

    /**
     * 
     * @return The name of the column.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * 
     * @return Whether the column can have NULL values.
     */
    public boolean isNullable()
    {
        return m_nullable;
    }

    /**
     * 
     * @return The precision of the column.
     */
    public int getPrecision()
    {
        return m_precision;
    }

    /**
     * 
     * @return The scale of the column.
     */
    public int getScale()
    {
        return m_scale;
    }

    /**
     * 
     * @return The type of the column. 
     */
    public int getType()
    {
        return m_type;
    }
    
    /**
     * When the column is part of a table or an index, it has position within the object.
     *  
     * @return The position of the column. 
     */
    public int getPosition()
    {
        return m_position;
    }

    /**
     * Number of distinct values.
     * @return The number of distinct values.
     */
    public int getDistinctValues()
    {
         return m_distinctValues;
    }
    
    /**
     * Print column.
     */
    public void printColumn()
    {
        // Distinct values are not included in this log line.
        TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINEST,"columnName= " + m_name + " columnType= " + m_type + " precision= " + m_precision + " scale= "
           + m_scale + " nullable= " + m_nullable + " position= " + m_position);
    }
}

package com.sydalia.oracle.tuner.recommend.entities.db;

import java.util.LinkedHashMap;

/**
 * Any kind of object that can have data rows, and therefore- columns. 
 * OracleView/Table/Index.
 *
 */
public abstract class OracleColumnableObject extends OracleObject
{
    /**
     * A LinkedHashMap keeps insertion order, which the create statements rely on for column order.
     * Keys are names, so a second column with the same name replaces the first but keeps its
     * original slot.
     */
    private LinkedHashMap<String,OracleColumn> m_columns = new LinkedHashMap<String,OracleColumn>();
    
    /**
     * Ctor. 
     * 
     * @param objectName - the name of the object.
     * @param objectOwner - the owner of the object.
     */
    public OracleColumnableObject(String objectName, String objectOwner)
    {
        super(objectName,objectOwner);
    }
    
    protected OracleColumnableObject()
    {
        super();
    }
    
    /**
     * Deep copy ctor.
     * 
     * @param org - the object to copy.
     */
    public OracleColumnableObject(OracleColumnableObject org)
    {
        // The superclass no-arg constructor runs first, then copy replaces the column map with
        // copies of the source's columns.
        copy(org);
    }
    
    /**
     * Adds a column object, keyed by its name.  
     * 
     * @param col
     */
    public void addColumn(OracleColumn col)
    {
        // A null column throws; a null name is allowed by LinkedHashMap and becomes a single null
        // key.
        m_columns.put(col.getName(),col);
    }

    /**
     * @param columnName 
     * @return The column matching the name, or null if there is none.
     */
    public OracleColumn getColumn(String columnName)
    {
        return m_columns.get(columnName);
    }

    /**
     * 
     * @param columnName - the name of the searched column.
     * @return whether the oracle-column exists in this object
     */
    public boolean hasColumn(String columnName)
    {
        return m_columns.containsKey(columnName);
    }

    /**
     * Returns all columns, in the order they were added. 
     * @return The columns.
     */
    public LinkedHashMap<String,OracleColumn> getColumns()
    {
        // Returns the live map, so changes by callers alter this object directly.
        return m_columns;
    } 

    /**
     * @return number of columns.  
     */
    public int getNumberOfColumns()
    {
        return m_columns.size();
    }

    /**
     * Deep copy. 
     */
    public void copy(OracleColumnableObject org)
    {
        super.copy(org);
        // A fresh map, not a cleared one, so the source's map is never shared or changed.
        m_columns = new LinkedHashMap<String,OracleColumn>();
        for(OracleColumn currCol:org.getColumns().values())
            m_columns.put(currCol.getName(), new OracleColumn(currCol));
    }
    
    /**
     * Converts an Oracle data type code to the type's name.
     * 
     * @param type
     * @return The type name, or "<UNKNOWN>" for an unknown code.
     */
    protected static String convertToType(int type)
    {
        String result;
        // Codes 113 and 114 both yield "BLOB"; any code not listed yields "<UNKNOWN>" rather than
        // failing.
        switch(type)
        {
            case 96:      result="CHAR(1)"; break;
            case 1:       result="VARCHAR2(15)"; break;
            case 2:       result="NUMBER"; break;
            case 8:       result="LONG"; break;
            case 12:      result="DATE"; break;
            case 23:      result="RAW(4)"; break;
            case 24:      result="LONG RAW"; break;
            case 58:      result="SYS.ANYDATA"; break;
            case 105:     result="MLSLABEL"; break;
            case 111:     result="SYS.XMLTYPE"; break;
            case 112:     result="CLOB"; break;
            case 113:     // LOB
                            result="BLOB"; break;
            case 114:     result="BLOB"; break;
            case 180:     result="TIMESTAMP(6)"; break;  
            case 181:     result="TIMESTAMP(6) WITH TIME ZONE"; break;
            case 182:     result="INTERVAL YEAR(2) TO MONTH"; break;
            case 183:     result="INTERVAL DAY(3) TO SECOND(0)"; break;
            case 231:     result="TIMESTAMP(6) WITH LOCAL TIME ZONE"; break;
            case 69:      result="ROWID"; break;
            default:      result="<UNKNOWN>"; break;
        }
        return result;
    }
}

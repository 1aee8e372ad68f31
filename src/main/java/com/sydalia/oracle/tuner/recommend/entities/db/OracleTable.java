package com.sydalia.oracle.tuner.recommend.entities.db;

import com.sydalia.oracle.tuner.recommend.entities.BaseDataEntityIfc;

/**
 * An Oracle table or table-like object.
 * 
 */
public class OracleTable extends OracleColumnableObject implements OracleCreateableObjectIfc
{
    /**
     * Row and block counts stay zero unless set.
     */
    public static final String ORACLE_TABLE_TYPE = "ORACLE_TABLE"; 
    private int m_numRows;
    private int m_blocks;
    
    
    public OracleTable(String tableName,String tableOwner)
    {
        super(tableName, tableOwner);
    }

    /**
     * Deep copy ctor.
     * @param org - The object to copy.
     */
    public OracleTable(OracleTable org)
    {
        super();
        copy((BaseDataEntityIfc) org);
    }

    /**
     * @return The number of rows.
     */
    public int getNumRows()
    {
        return m_numRows;
    }

    /**
     * @param numRows - The number of rows in the table to set.
     */
    public void setNumRows(int numRows)
    {
        m_numRows = numRows;
    }

    /**
     * @return The number of blocks.
     */
    public int getBlocks()
    {
        return m_blocks;
    }

    /**
     * @param numBlocks - The number of blocks to set.
     */
    public void setBlocks(int numBlocks)
    {
        m_blocks = numBlocks;
    }
    
    /**
     * Deep copy.
     */
    @Override
    public void copy(BaseDataEntityIfc source)
    {
        // Throws ClassCastException if the source is not an OracleTable.
        OracleTable org = (OracleTable) source;
        super.copy(org);
        m_numRows = org.getNumRows();
        m_blocks = org.getBlocks();
    }
    
    /**
     * Type of object.
     * @return Table's "official" type.
     */
    @Override
    public String getType()
    {
        return ORACLE_TABLE_TYPE;
    }

    /**
     * SQL statement to create the object. Only columns with a positive position are included.
     * @return The full CREATE statement for this table. 
     */
    @Override
    public String produceCreateStatement()
    {
        StringBuffer result = new StringBuffer(200);
        
        // Owner and name are double-quoted, so Oracle keeps their exact letter case.
        result.append("-- Create table \n").append("create table ").append('\"').append(getObjectOwner()).append("\".\"")
              .append(getObjectName()).append('\"').append('\n').append('(');

        boolean isFirstColumn = true;
        
        for(OracleColumn column:getColumns().values())
        {
            // Columns with a position of zero or less are skipped. If none remain, the output is
            // "(" followed by ");", which is not a valid table definition.
            if (column.getPosition() > 0)
            {
                if (isFirstColumn)
                    isFirstColumn = false;
                else
                    result.append(',');
                // Unknown type codes are written as "<UNKNOWN>" in the column definition.
                result.append("\n\t\"").append(column.getName()).append("\"\t\t\t").append(convertToType(column.getType()));
            }
        }
        result.append("\n);\n");

        return result.toString();
    }
}

package com.sydalia.oracle.tuner.recommend.entities.db;

import com.sydalia.oracle.tuner.recommend.entities.BaseDataEntityIfc;

/**
 * An Oracle index.
 *
 */
public class OracleIndex extends OracleColumnableObject
{
    // Index type. 
    public static final String ORACLE_INDEX_TYPE = "ORACLE_INDEX";
    
    /**
     * Together with m_tableOwner, it forms the first part of getKey.
     */
    private String m_tableName; // Table name. 
    private String m_tableOwner;// Name and owner of the table that this index is over.
    private long m_clusteringFactor; // Clustering factor.
    private int m_distinctKeys;
    private int m_blocks;
    
    /**
     * Ctor.
     * @param indexName
     * @param indexOwner
     * @param tableName
     * @param tableOwner
     */
    public OracleIndex(String indexName, String indexOwner, String tableName, String tableOwner)
    {
        super(indexName, indexOwner);
        m_tableName = tableName;
        m_tableOwner = tableOwner;
    }

    /**
     * Deep copy.
     * @param org - original object
     */
    public OracleIndex(OracleIndex org)
    {
        super();
        copy((BaseDataEntityIfc) org);
    }

    /**
     * Deep copy.
     * @param source - "another" object.
     */
    @Override
    public void copy(BaseDataEntityIfc source)
    {
        // Throws ClassCastException if the source is not an OracleIndex.
        OracleIndex org = (OracleIndex) source;
        super.copy(org);
        m_tableName = org.getTableName();
        m_tableOwner = org.getTableOwner();
        // The distinct keys and block counts are copied along with the clustering factor.
        m_clusteringFactor = org.getClusteringFactor();
        m_distinctKeys = org.getDistinctKeys();
        m_blocks = org.getBlocks();
    }   

    @Override
    public String getType()
    {
        return ORACLE_INDEX_TYPE;
    }

    /**
     * Returns: Table's full name, then index's full name
     */
    @Override
    public String getKey()
    {
        // For example, table SCOTT.EMP and index SCOTT.EMP_IX give "SCOTT.EMP|SCOTT.EMP_IX", so
        // two indexes with the same name on different tables get different keys.
        return m_tableOwner + "." + m_tableName + "|" + super.getKey();
    }

    /**
     * 
     * @return The name of the table that this index is over.
     */
    public String getTableName()
    {
        return m_tableName;
    }

    /**
     * 
     * @param tableName - The new name of the table that this index is over.
     */
    public void setTableName(String tableName)
    {
        m_tableName = tableName;
    }

    /**
     * @return the owner of the table that this index is over.
     */
    public String getTableOwner()
    {
        return m_tableOwner;
    }

    /**
     * Sets the owner of the index's table. 
     * @param tableOwner the tableOwner to set
     */
    public void setTableOwner(String tableOwner)
    {
        m_tableOwner = tableOwner;
    }

    /**
     * 
     * @return Clustering factor.
     */
    public long getClusteringFactor()
    {
        return m_clusteringFactor;
    }

    /**
     * @param clusteringFactor the clustering factor to set
     */
    public void setClusteringFactor(long clusteringFactor)
    {
        this.m_clusteringFactor = clusteringFactor;
    }

    /**
     * @return the number of distinct keys
     */
    public int getDistinctKeys()
    {
        return m_distinctKeys;
    }

    /**
     * @param keys the number of distinct keys to set
     */
    public void setDistinctKeys(int keys)
    {
        m_distinctKeys = keys;
    }

    /**
     * @return the number of blocks
     */
    public int getBlocks()
    {
        return m_blocks;
    }

    /**
     * @param m_blocks the number of blocks to set
     */
    public void setBlocks(int m_blocks)
    {
        this.m_blocks = m_blocks;
    }
}

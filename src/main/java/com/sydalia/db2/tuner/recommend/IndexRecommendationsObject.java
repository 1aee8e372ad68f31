package com.sydalia.db2.tuner.recommend;

/**
 * The recommendations index object
 * This class handles storing the index information in a data object.
 */
public class IndexRecommendationsObject {

    private String m_createIndexText;
    private String m_indexName;
    private String m_indexColumns;
    private float m_indexClustering;
    private String m_uniqueRule;
    private int m_numberDistinctKeys;
    private int m_numberFullDistinctKeys;
    private int m_numberLeafs;
    private int m_numberLevels;
    private int m_percentFreeBlocks;
    private int m_minPercentUsedbeforeMerging;
    private String m_indexType;
    private int m_colCount;
    private String m_creator;
    private String m_tableName;
    private String m_tableCreator;
    private String m_action; 
    private int m_sequentialPages;
    private int m_density;
    
    /**
     * IndexRecommendationsObject constructor
     * @param createIndexText
     * @param indexName
     * @param indexColumns
     * @param indexClustering
     * @param uniqueRule
     * @param numberDistinctKeys
     * @param numberFullDistinctKeys
     * @param numberLeafs
     * @param numberLevels
     * @param percentFreeBlocks
     * @param minPercentUsedbeforeMerging
     * @param indexType
     * @param colCount
     * @param creator
     * @param tableName
     * @param tableCreator
     * @param action
     * @param sequentialPages
     * @param density
     */
    public IndexRecommendationsObject(String createIndexText,String indexName, String indexColumns, float indexClustering, 
    		String uniqueRule,	int numberDistinctKeys, int numberFullDistinctKeys,	int numberLeafs, int numberLevels, int percentFreeBlocks,
    		int minPercentUsedbeforeMerging, String indexType, int colCount, String creator, String tableName, String tableCreator,
    		String action, int sequentialPages, int density){
    	// No values are checked; nulls are stored as given.
    	m_createIndexText = createIndexText;
        m_indexName = indexName;
        m_indexColumns = indexColumns;
        m_indexClustering = indexClustering;
        m_uniqueRule = uniqueRule;
        m_numberDistinctKeys = numberDistinctKeys;
        m_numberFullDistinctKeys = numberFullDistinctKeys;
        m_numberLeafs = numberLeafs;
        m_numberLevels = numberLevels;
        m_percentFreeBlocks = percentFreeBlocks;
        m_minPercentUsedbeforeMerging = minPercentUsedbeforeMerging;
        m_indexType = indexType;
        m_colCount = colCount;
        m_creator = creator;
        m_tableName = tableName;
        m_tableCreator = tableCreator;
        m_action = action;
        m_sequentialPages = sequentialPages;
        m_density = density;
    }
    
    /**
     * Get the create index text
     * @return
     */
    public String getCreateIndexText() {
    	return m_createIndexText;
    }

    /**
     * get the action on the index
     * @return
     */
    public String getAction(){
    	return m_action;
    }
    
    /**
     * get the index clustering value
     * @return
     */
    public float getIndexClustering() {
		return m_indexClustering;
	}

    /**
     * get the index name
     * @return
     */
    public String getIndexName() {
        return m_indexName;
    }

    /**
     * get the name of the columns in the index
     * @return
     */
    public String getIndexColumns() {
		return m_indexColumns;
	}
    
    /**
     * Get the uniqueness rule
     * @return
     */
    public String getUniqueRule() {
		return m_uniqueRule;
	}
    
    /**
     * Get the index distinct keys
     * @return
     */
    public int getNumberDistinctKeys() {
		return m_numberDistinctKeys;
	}
    
    /**
     * get the index distinct values 
     * @return
     */
    public int getNumberFullDistinctKeys() {
		return m_numberFullDistinctKeys;
	}
    
    /**
     * get the number of leaf pages
     * @return
     */
    public int getNumberLeafs() {
		return m_numberLeafs;
	}
    
    /**
     * get the number of levels
     * @return
     */
    public int getNumberLevels() {
		return m_numberLevels;
	}

    /**
     * get the percent free blocks
     * @return
     */
    public int getPercentFreeBlocks() {
		return m_percentFreeBlocks;
	}
    
    /**
     * get minimum percent used before merging 
     * @return
     */
    public int getMinPercentUsedbeforeMerging() {
		return m_minPercentUsedbeforeMerging;
	}
    
    /**
     * get the index type
     * @return
     */
    public String getIndexType() {
		return m_indexType;
	}
    
    /**
     * Get the number of columns in the index
     * @return
     */
    public int getColCount() {
		return m_colCount;
	}
    
    /**
     * Get the creator of the index 
     * CREATOR from SYSINDEXES.
     * @return
     */
    public String getIndexCreator() {
		return m_creator;
	}
    
    /**
     * Get the table name in which the index resides.
     * This corresponds to the TBNAME column from SYSINDEXES.
     * @return
     */
    public String getTableName() {
		return m_tableName;
	}
    
    /**
     * Get the creator of the table. This corresponds to the 
     * TBCREATOR column from SYSINDEXES.
     * @return
     */
    public String getTableCreator() {
		return m_tableCreator;
	}
    
    /**
     * sequential pages
     * @return
     */
    public int getSequentialPages(){
    	return m_sequentialPages;
    }
    
    /**
     * Density
     * @return
     */
    public int getDensity(){
    	return m_density;
    }
}

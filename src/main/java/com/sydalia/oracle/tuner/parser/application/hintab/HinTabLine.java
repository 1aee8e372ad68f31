package com.sydalia.oracle.tuner.parser.application.hintab;

import com.sydalia.oracle.tuner.parser.logic.result.ResultHint;
import com.sydalia.oracle.tuner.parser.logic.structures.HintTableInfo;
import com.sydalia.oracle.tuner.parser.logic.structures.IndexData;

import java.util.HashMap;
import java.util.Locale;

/**
 * This is HinTabLine holds information for writing to hintab 
 */
public class HinTabLine
{
    /** subquery number (block's sequence) */
    private int m_subqueryNumber;
    /** hint type */
    private String m_hintType;
    /** table owner */
    private String m_tableOwner;
    /** table name */
    private String m_tableName;
    /** table number */
    private int m_tableNumber = 0;
    /** index number */
    private int m_indexNumber = 0;
    /** index name */
    private String m_indexName;
    /** parallel degree */
    private int m_parallelDegree;
    /** static map that holds hints' types */
    private static HashMap<String, String> m_hintTypes = new HashMap<String, String>();

    /**
     * Constructor
     * 
     * @param hint hint with all informaition
     * @param tableInfo table information
     * @param indexInfo index information
     */
    public HinTabLine(final ResultHint hint, final HintTableInfo tableInfo, final IndexData indexInfo)
    {
        // The map is static and filled lazily on first construction; the check is not
        // synchronized, so concurrent first constructions may fill it twice.
        if (m_hintTypes.isEmpty())
            createHintsTable();
        buildHintLine(hint, tableInfo, indexInfo);
    }

    /**
     * This function builds the hint line from given hints
     * 
     * @param hint hints information 
     * @param tableInfo table information (if exists)
     * @param indexInfo index information (if exists)
     */
    private void buildHintLine(final ResultHint hint, final HintTableInfo tableInfo, final IndexData indexInfo)
    {
        m_subqueryNumber = hint.getHintLocation();
        // Upper-cased with a fixed locale so keys match the map regardless of the default locale;
        // a null hint type throws NullPointerException.
        m_hintType = hint.getHintType().toUpperCase(Locale.ENGLISH);

        // A null table forces the index to be ignored too, even if one was passed.
        if (tableInfo != null)
        {
            m_tableName = tableInfo.getName();
            m_tableOwner = tableInfo.getOwner();
            m_tableNumber = tableInfo.getSequence();
            if (indexInfo != null)
            {
                m_indexName = indexInfo.getName();
                m_indexNumber = indexInfo.getSequence();
            }
            else
            {
                // "+" marks an absent name and 0 an absent sequence; these placeholders reach the
                // database columns as they are.
                m_indexName = "+";
                m_indexNumber = 0;
            }
        }
        else
        {
            // Without a table, owner, table and index all take the "+" placeholder and both
            // numbers are 0.
            m_tableName = "+";
            m_tableOwner = "+";
            m_tableNumber = 0;
            m_indexName = "+";
            m_indexNumber = 0;
        }

        // Parallel degree is copied for every line of the hint, so a hint with 3 index lines
        // stores it 3 times.
        m_parallelDegree = hint.getHintParallelDegree();
    }

    /** 
     * Get subquery number
     *  
     * @return subquery number 
     */
    public int getSubqueryNumber()
    { return m_subqueryNumber; 
    }

    /**
     * Get the two (equivalent) letters of hint type
     * 
     * @return hint type
     */
    public String getHintType()
    { return m_hintTypes.get(m_hintType); 
    }

    /**
     * Get table owner
     * 
     * @return table owner
     */
    public String getTableOwner()
    { return m_tableOwner; 
    }

    /**
     * Get table name
     * 
     * @return table name
     */
    public String getTableName()
    { return m_tableName; 
    }

    /**
     * Get table number
     * 
     * @return table number
     */
    public int getTableNumber()
    { return m_tableNumber; 
    }

    /**
     * Get index number
     * 
     * @return index number
     */
    public int getIndexNumber()
    { return m_indexNumber; 
    }

    /**
     * Get index name
     * 
     * @return index name
     */
    public String getIndexName()
    {   return m_indexName; 
    }

    /**
     * Get parallel degree
     * 
     * @return parallel degree
     */
    public int getParallelDegree() 
    { return m_parallelDegree; 
    }

    /**
     * This functions creates a static hashmap of hint types
     */
    public static void createHintsTable()
    {
        // Keys must be upper case because buildHintLine upper-cases the type before lookup; a type
        // missing from this map makes getHintType return null.
        m_hintTypes.put("ALL_ROWS", "AR");
        m_hintTypes.put("AND_EQUAL", "AE");
        m_hintTypes.put("ANTIJOIN", "Aj");
        m_hintTypes.put("APPEND", "AP");
        m_hintTypes.put("BITMAP", "BI");
        m_hintTypes.put("BUFFER", "BU");
        m_hintTypes.put("BYPASS_RECURSIVE_CHECK", "BR");
        m_hintTypes.put("BYPASS_UJVC", "BJ");
        m_hintTypes.put("CACHE", "CC");
        m_hintTypes.put("CACHE_CB", "CA");
        m_hintTypes.put("CACHE_TEMP_TABLE", "CT");
        m_hintTypes.put("CHOOSE", "CH");
        m_hintTypes.put("CARDINALITY", "CD");
        m_hintTypes.put("CLUSTER", "CL");
        m_hintTypes.put("DRIVING_SITE", "DS");
        m_hintTypes.put("FIRST_ROWS", "FR");
        m_hintTypes.put("FULL", "FT");
        m_hintTypes.put("HASH", "HA");
        m_hintTypes.put("HASH_AJ", "HJ");
        m_hintTypes.put("HASH_SJ", "HS");
        m_hintTypes.put("INDEX", "IX");
        m_hintTypes.put("INDEX_ASC", "IA");
        m_hintTypes.put("INDEX_COMBINE", "IC");
        m_hintTypes.put("INDEX_DESC", "ID");
        m_hintTypes.put("INDEX_FFS", "IF");
        m_hintTypes.put("INDEX_JOIN", "IJ");
        m_hintTypes.put("INDEX_SS", "IS");
        m_hintTypes.put("INDEX_SS_DESC", "IY");
        m_hintTypes.put("MERGE", "ME");
        m_hintTypes.put("MERGE_AJ", "MJ");
        m_hintTypes.put("MERGE_SJ", "MS");
        m_hintTypes.put("NOAPPEND", "NA");
        m_hintTypes.put("NOCACHE", "NC");
        m_hintTypes.put("NOPARALLEL", "NQ");
        m_hintTypes.put("NOPARALLEL_INDEX", "NX");
        m_hintTypes.put("NOREWRITE", "NR");
        m_hintTypes.put("NO_EXPAND", "NE");
        m_hintTypes.put("NO_INDEX", "NI");
        m_hintTypes.put("NO_MERGE", "NM");
        m_hintTypes.put("NO_PUSH_PRED", "NP");
        m_hintTypes.put("NO_PUSH_JOIN_PRED", "NJ");
        m_hintTypes.put("NO_UNNEST", "NU");

        // Codes need not be unique: PUSH_JOIN_PRED and PUSH_PRED both map to "PJ", so the stored
        // code cannot always be mapped back to one hint.
        m_hintTypes.put("NO_USE_NL", "TZ");
        m_hintTypes.put("ORDERED", "OR");
        m_hintTypes.put("ORDERED_PREDICATES", "OP");
        m_hintTypes.put("PARALLEL", "PA");
        m_hintTypes.put("PARALLEL_INDEX", "PI");
        m_hintTypes.put("PQ_DISTRIBUTE", "PD");
        m_hintTypes.put("PUSH_JOIN_PRED", "PJ");
        m_hintTypes.put("PUSH_PRED", "PJ");
        m_hintTypes.put("PUSH_SUBQ", "PS");
        m_hintTypes.put("REWRITE", "RW");
        m_hintTypes.put("ROWID", "RO");
        m_hintTypes.put("RULE", "RU");
        m_hintTypes.put("STAR", "ST");
        m_hintTypes.put("STAR_TRANSFORMATION", "SN");
        m_hintTypes.put("UNNEST", "US");
        m_hintTypes.put("USE_CONCAT", "UC");
        m_hintTypes.put("USE_HASH", "UH");
        m_hintTypes.put("USE_MERGE", "UM");
        m_hintTypes.put("USE_NL", "UN");
    }

    /**
     * This function prints a hintab line
     */
    public void print()
    {
        // Prints the raw hint name rather than the two-letter code that is stored.
        System.out.println("Hint line: subquery=> " + m_subqueryNumber + " type=> " + m_hintType + " owner=> " +
            m_tableOwner + " table=> " + m_tableName + " tabno=> " + m_tableNumber + " indno=> " +
            m_indexNumber + " index=> " +
            m_indexName + " parallel=> " + m_parallelDegree);
    }
}

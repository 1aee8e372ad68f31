package com.sydalia.oracle.tuner.util;

import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;

/**
 * Encapsulate the IRf_no structure in V$SQL_PLAN
 * 
 * 
 */

public class RfTabNoHolder {
    
    /**
     * When we identify start of a group we set this type in the holder
     * the type is used to decide how to assign rf_tab number for the group
     * 
     */
       
    public final static char HOLDER_TYPE_START_WITH = '[';
    public final static char HOLDER_TYPE_END_WITH = ']';
    public final static char HOLDER_TYPE_START_BLOCK = '<';
    public final static char HOLDER_TYPE_END_BLOCK = '>';
    public final static char HOLDER_TYPE_START_VIEW = '(';
    public final static char HOLDER_TYPE_END_VIEW = ')';
    public final static char HOLDER_TYPE_TABLE = 'T';
    public final static char HOLDER_TYPE_IN_LINE_VIEW = 'I';
    public final static char HOLDER_TYPE_ENDANSIJOIN = 'A';
    
    /**
     * Despite its name, true means the holder still needs processing; checkOut clears it.
     */
    private boolean m_processed = true;
        
    private final LogicDataFromSimple m_dataHolder;
    private final char m_type;
    
    public RfTabNoHolder(char type, LogicDataFromSimple dataHolder){
        m_type = type;
        m_dataHolder = dataHolder;
        m_processed = true;
    }
    public RfTabNoHolder(char type){
        m_type = type;
        m_dataHolder = null;
        m_processed = true;
    }
    
    public LogicDataFromSimple getDataHolder() {
        return m_dataHolder;
    }
    
    public char getType() {
        return m_type;
    }
    
    public boolean needProcessing() {
        return m_processed;
    }
    public void checkOut() {
        m_processed = false;
    }
    
    /**
     * Used for debug only
     */
    @Override
    public String toString()
    {
        int rfVal = 0;
        
        if (m_dataHolder != null)
            rfVal = m_dataHolder.getOracleRfTabNo();
        
        return "Type:"+m_type + 
        " Valid:" + needProcessing() + " RF:" + rfVal; 
        
    }

}

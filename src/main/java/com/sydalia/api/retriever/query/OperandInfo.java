package com.sydalia.api.retriever.query;

import com.sydalia.api.retriever.FocalPoint.Dump;
import com.sydalia.api.retriever.utils.Utils;

/*******************************************************************************************
 * Holds and maintains the information for an OPERAND in query
 * <p>
 * The operand can be:<br>
 * 1. Column<br>
 * 2. Constant<br>
 * 3. In-Line query<br>
 *******************************************************************************************/
public class OperandInfo extends ColumnInfo {

    /**
     * No setter exists for this flag or for the in-line query, so within this class an operand is
     * always simple and its query is null.
     */
    private boolean m_bIsSimple = true;
    private SingleQueryGroup m_InLineQuery;
    private String m_dbType = null;
    
    public InfoObject createCopy() {
        
        OperandInfo cloned = new OperandInfo();
        // The shared column fields are copied first, then the operand's own fields.
        super.copyInto(cloned);
        
        cloned.m_bIsSimple = m_bIsSimple;
        cloned.m_InLineQuery = (SingleQueryGroup) Utils.createCopySimple(m_InLineQuery);
        cloned.m_dbType = m_dbType;
        
        return cloned;
        
    }


    /********************************************************************************
     * Returns true if this is simple operand
     ********************************************************************************/
    public boolean isSimple() {
        return m_bIsSimple;
    }

    /********************************************************************************
     * Returns a reference to the In-Line query.
     * <p>
     * Null value is return in case that this operand can not be 'query' operand 
     ********************************************************************************/
    public SingleQueryGroup getInLineQuery() {
        return m_InLineQuery;
    }

    
    public String dump(int indent) {
        String tmp = Dump.getIndentStr(indent);
        StringBuffer outSbf = new StringBuffer();

        if (m_bIsSimple) { // simple operand
            // The inherited dump already indents its own lines, so the prefix is not added here.
            outSbf.append(super.dump(indent+3)).append("\n");
        } else { // complex operand
            outSbf.append(tmp).append(m_InLineQuery.dump(indent+3));
        }
        return outSbf.toString();
    }

    public String getDbType() {
        return m_dbType;
    }

    public void setDbType(String type) {
        m_dbType = type;
    }
}

/*
 * One PW dictionary entry: the physical name plus dimension-join data, a type character and flags
 * set while loading. getPhysicalName with parameters returns the stored name as is, or passes it
 * through Utils.translateLogicalNames with the caller's parameters. When rank replacement is on,
 * RANKED_BY is added to those parameters first. The rank value is the physical name of another
 * entry in the same dictionary, looked up by the ranked-by logical name and this entry's table.
 */
package com.sydalia.api.retriever.translation.dictionary.pw;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.translation.dictionary.ADbDictionaryItem;
import com.sydalia.api.retriever.translation.dictionary.IDbDictionary;
import com.sydalia.api.retriever.utils.Utils;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.HashMap;

public class PWDictionaryItem
        extends ADbDictionaryItem {
    private final PWDictionaryKey m_pwDictKey;

    private boolean m_dimNeeded;
    private String m_dimTable;
    private String m_dimJoinLeft;
    private String m_dimJoinRight;
    private char m_type;
    private boolean m_executeFilter = false;
    private boolean m_replaceParams = false;
    private boolean m_replaceRank = false;

    public PWDictionaryItem(PWDictionaryKey pwDictKey) {
        m_pwDictKey = pwDictKey;
        // Dimension strings start empty; PWDictionary overwrites them with text or null.
        m_dimTable = "";
        m_dimJoinLeft = "";
        m_dimJoinRight = "";
    }

    public void setDimNeeded(boolean dimNeeded) {
        m_dimNeeded = dimNeeded;
    }

    public void setDimTable(String dimTable) {
        m_dimTable = dimTable;
    }

    public void setDimJoinLeft(String dimJoin) {
        m_dimJoinLeft = dimJoin;
    }

    public void setDimJoinRight(String dimJoin) {
        m_dimJoinRight = dimJoin;
    }

    public void setType(char type) {
        m_type = type;
    }

    public void enableExecuteFilter() {
        m_executeFilter = true;
    }

    public void enableReplaceParams() {
        m_replaceParams = true;
    }

    public void enableReplaceRank() {
        m_replaceRank = true;
    }

    /**
     * With no dictionary, a rank-replacing item gets the text NO DICTIONARY as RANKED_BY.
     */
    public String getPhysicalName(HashMap<String, String> params) {
        return getPhysicalName(params, null);
    }

    public String getPhysicalName(HashMap<String, String> params, IDbDictionary dictionary) {
        // Parameter replacement is checked first, so an item with both flags never uses rank.
        if (m_replaceParams) {
            return Utils.translateLogicalNames(getPhysicalName(), params);
        } else if (m_replaceRank) {
            String rankedBy = getRankedBy(params, dictionary);
            // Writes into the caller's map, so RANKED_BY stays in params after the call.
            params.put("RANKED_BY", rankedBy);

            return Utils.translateLogicalNames(getPhysicalName(), params);
        }
        return getPhysicalName();
    }

    /**
     * Never throws: each failure returns a message string that then stands in for RANKED_BY in the
     * translated name. Example: ranked-by=REVENUE on an item of table T1 looks up (REVENUE, T1),
     * then (REVENUE, *), through findDictionaryItem.
     */
    private String getRankedBy(HashMap<String, String> params, IDbDictionary dictionary) {
        if (null == dictionary) {
            return "NO DICTIONARY";
        }

        String rankedBy = params.get("ranked-by");
        if (null == rankedBy) {
            return "PARAMERETR ranked-by NOT FOUND";
        }

        PWDictionaryKey pwDictKey = new PWDictionaryKey(rankedBy, m_pwDictKey.getTableName());
        PWDictionaryItem rankItem = null;
        // Built before the lookup, because findDictionaryItem may set the key's table to *; this
        // message names the original table.
        String mesg = "Cannot find dictinary item for entity: " + pwDictKey.getLogicalName() +
                " and table: " + pwDictKey.getTableName();

        try {
            rankItem = (PWDictionaryItem) dictionary.findDictionaryItem(pwDictKey);
        } catch (FocalPointException fpe) {
            Logger.severe(mesg, fpe);
            return mesg;
        }

        if (null == rankItem) {
            Logger.severe(mesg);
            return mesg;
        }

        String physicalRankedBy = rankItem.getPhysicalName();
        if (null == physicalRankedBy) {
            // Here the key's table name may already be * after the fallback lookup.
            return "Phisical name of entity: " + pwDictKey.getLogicalName() +
                    " and table: " + pwDictKey.getTableName() +
                    " is NULL";
        }

        return physicalRankedBy;
    }

    public boolean getDimNeeded() {
        return m_dimNeeded;
    }

    public String getDimTable() {
        return m_dimTable;
    }

    public String getDimJoinLeft() {
        return m_dimJoinLeft;
    }

    public String getDimJoinRight() {
        return m_dimJoinRight;
    }

    public char getType() {
        return m_type;
    }

    public boolean getExecuteFilter() {
        return m_executeFilter;
    }

    public boolean getReplaceParams() {
        return m_replaceParams;
    }

    public boolean getReplaceRank () {
        return  m_replaceRank;
    }

}

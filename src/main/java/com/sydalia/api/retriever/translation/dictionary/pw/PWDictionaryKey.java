/*
 * Identifies a PW dictionary entry by table name and logical name. equals, hashCode and compareTo
 * all use both fields and order by table first, so (B, T1) sorts before (A, T2).
 */
package com.sydalia.api.retriever.translation.dictionary.pw;

import com.sydalia.api.retriever.translation.dictionary.ADbDictionaryKey;

public class PWDictionaryKey
        extends ADbDictionaryKey {

    /**
     * Both fields must be set before the key is compared or put in a map, since equals and
     * compareTo dereference them without null checks.
     */
    private String m_logicalName = null;
    private String m_tableName = null;

    public PWDictionaryKey() {
    }

    public PWDictionaryKey(String logicalName, String tableName) {
        m_logicalName = logicalName;
        m_tableName = tableName;
    }

    public void setLogicalName(String logicalName) {
        m_logicalName = logicalName;
    }

    public void setTableName(String tableName) {
        m_tableName = tableName;
    }

    public String getLogicalName() {
        return m_logicalName;
    }

    public String getTableName() {
        return m_tableName;
    }

    @Override
    public boolean equals(Object comparisonObject) {
        if (!(comparisonObject instanceof PWDictionaryKey)) {
            return false;
        }
        PWDictionaryKey comparisonIdentifierKey = (PWDictionaryKey) comparisonObject;
        boolean rc;
        rc = (m_tableName.equals(comparisonIdentifierKey.m_tableName)) &&
                (m_logicalName.equals(comparisonIdentifierKey.m_logicalName));
        return rc;
    }

    @Override
    public int compareTo(Object comparisonObject) {
        // Throws ClassCastException for any other key type; PWDictionary.findDictionaryItem checks
        // the type before looking up.
        PWDictionaryKey comparisonIdentifierKey = (PWDictionaryKey) comparisonObject;
        int rc = m_tableName.compareTo(comparisonIdentifierKey.m_tableName);
        if (0 == rc) {
            rc = m_logicalName.compareTo(comparisonIdentifierKey.m_logicalName);
        }
        return rc;
    }

    @Override
    public int hashCode() {
        // Joins the two fields with a space, so keys that are equal also hash equally.
        return (m_tableName + " " + m_logicalName).hashCode();
    }
}

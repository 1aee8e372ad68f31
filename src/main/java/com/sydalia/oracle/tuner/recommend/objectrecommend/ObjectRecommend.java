/*
 * Base for recommendations about one database object: it stores table and index names, their
 * owners and numeric ids, and the parsed statements. getDataEntities merges the statements with
 * whatever a subclass adds through getOtherDataEntities, so subclasses supply only their extras.
 * setStatements must be called before getDataEntities, because the list starts null and is added
 * unconditionally.
 */
package com.sydalia.oracle.tuner.recommend.objectrecommend;

import com.sydalia.oracle.tuner.recommend.RecommendIfc;
import com.sydalia.oracle.tuner.recommend.entities.BaseDataEntityIfc;
import com.sydalia.oracle.tuner.recommend.entities.db.StatementParseInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectRecommend implements RecommendIfc {

    private String m_tableName;
    private String m_tableOwnerName;
    private String m_indexName;
    private String m_indexOwnerName;
    /**
     * Ids are stored separately from the names above, and nothing in this class keeps the two in
     * step.
     */
    private int m_tableNameId;
    private int m_tableOwnerNameId;
    private int m_indexNameId;
    private int m_indexOwnerNameId;
    /**
     * Shared by reference: setStatements keeps the caller's list and getStatements returns that
     * same list, so changes on either side show on the other.
     */
    private List<StatementParseInfo> m_stmtList;

    /**
     * Final, so every subclass reports entities in one order: statements first, then its own
     * extras. A new list is built per call, so callers can modify it without touching m_stmtList.
     */
    public final List<BaseDataEntityIfc> getDataEntities() {
        List<BaseDataEntityIfc> entitiesList = new ArrayList<BaseDataEntityIfc>();
        // add statement list
        entitiesList.addAll(m_stmtList);
        // add other implementation specific entities, may be returned null
        List<BaseDataEntityIfc> otherEntities = getOtherDataEntities();
        // Null or empty extras are skipped, leaving just the statements.
        if (otherEntities != null && otherEntities.size() > 0) {
            entitiesList.addAll(otherEntities);
        }
        return entitiesList;
    }

    /**
     * May return null or an empty list when a subclass has nothing to add.
     */
    protected abstract List<BaseDataEntityIfc> getOtherDataEntities();

    public List<StatementParseInfo> getStatements() {
        return m_stmtList;
    }

    public void setStatements(List<StatementParseInfo> list) {
        m_stmtList = list;
    }

    public String getTableName() {
        return m_tableName;
    }

    public void setTableName(String name) {
        m_tableName = name;
    }

    public String getTableOwnerName() {
        return m_tableOwnerName;
    }

    public void setTableOwnerName(String ownerName) {
        m_tableOwnerName = ownerName;
    }

    public String getIndexName() {
        return m_indexName;
    }

    public void setIndexName(String name) {
        m_indexName = name;
    }

    public String getIndexOwnerName() {
        return m_indexOwnerName;
    }

    public void setIndexOwnerName(String ownerName) {
        m_indexOwnerName = ownerName;
    }

    public int getTableNameId() {
        return m_tableNameId;
    }

    public void setTableNameId(int nameId) {
        m_tableNameId = nameId;
    }

    public int getTableOwnerNameId() {
        return m_tableOwnerNameId;
    }

    public void setTableOwnerNameId(int ownerNameId) {
        m_tableOwnerNameId = ownerNameId;
    }

    public int getIndexNameId() {
        return m_indexNameId;
    }

    public void setIndexNameId(int nameId) {
        m_indexNameId = nameId;
    }

    public int getIndexOwnerNameId() {
        return m_indexOwnerNameId;
    }

    public void setIndexOwnerNameId(int ownerNameId) {
        m_indexOwnerNameId = ownerNameId;
    }
}

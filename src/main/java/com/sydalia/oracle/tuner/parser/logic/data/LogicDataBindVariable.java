/*
 * Extends expression logic for a bind variable with the column on its other side, whether it sits
 * in a predicate, and an original offset. setOtherLogic stores that column's logic and derives a
 * table name and schema name from its sources.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;

import java.util.List;

public class LogicDataBindVariable extends LogicDataExpression {
    private boolean m_isInPredicate = false;
    private String m_otherName;
    private String m_otherTableName;
    private String m_otherSchemaName;
    private LogicDataColumn m_otherLogic;
    private int m_originalOffset = 0;

    public boolean isInPredicate() {
        return m_isInPredicate;
    }

    public void setInPredicate(boolean inPredicate) {
        this.m_isInPredicate = inPredicate;
    }

    /**
     * Reads through the stored column logic, so setOtherLogic must run first. getOtherType has the
     * same requirement.
     */
    public int getOthercColumnInstance() {
        return m_otherLogic.getInstance();
    }

    public String getOtherName() {
        return m_otherName;
    }

    public void setOtherName(String name) {
        this.m_otherName = name;
    }

    public String getOtherSchemaName(){
        return m_otherSchemaName;
    }

    public String getOtherTableName(){
        return m_otherTableName;
    }

    public int getOtherType(){
        return m_otherLogic.getColumnType();
    }

    /**
     * Names are derived only when there is exactly one source whose class is exactly
     * FromSimpleTable, so subclasses fail the test. Every other case gives empty strings. An alias
     * takes priority over the base table name: alias E gives table name E, and no alias gives the
     * base table name.
     */
    public void setOtherLogic(LogicDataColumn logic){
        m_otherLogic = logic;
        List<FromSimple> sources = logic.getSources();
        if(sources == null){
            m_otherTableName = "";
            m_otherSchemaName = "";
        } else if(sources.size() != 1){
            m_otherTableName = "";
            m_otherSchemaName = "";
        } else if(sources.get(0).getClass() != FromSimpleTable.class){
            m_otherTableName = "";
            m_otherSchemaName = "";
        } else {
            FromSimple fst = sources.get(0);
            Table table = ((FromSimpleTable)fst).getTable();
            m_otherSchemaName = table.getBaseSchemaName();
            String alias = fst.getAlias();
            if(alias == null){
                m_otherTableName = table.getBaseTableName();
            } else {
                m_otherTableName = alias;
            }
        }
    }

    public int getOriginalOffset() {
        return m_originalOffset;
    }

    public void setOriginalOffset(int originalOffset) {
        this.m_originalOffset = originalOffset;
    }
}

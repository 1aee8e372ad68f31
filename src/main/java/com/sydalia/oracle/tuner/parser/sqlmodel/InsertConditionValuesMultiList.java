/*
 * Pairs one condition with the insert values it guards in a conditional multi-table insert.
 * Scanning visits the condition and then the values, both one indent level deeper. Both must be
 * set before a scan, because neither is checked for null.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class InsertConditionValuesMultiList extends ParserObject {
    private Expression m_condition = null;
    private InsertValuesMultiLists m_insertValues = null;

    public void setCondition(Expression condition) {
        m_condition = condition;
    }

    public void setInsertValues(InsertValuesMultiLists insertValues) {
        m_insertValues = insertValues;
    }

    public InsertValuesMultiLists getInsertValues() {
        return m_insertValues;
    }


    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {
        m_condition.performScan(indent + 1, scan);
        m_insertValues.performScan(indent + 1, scan);
    }
}

/*
 * Holds several table specs instead of one. setTableSpec appends to a list, so the inherited
 * single spec stays null and this class replaces the parent's table scan.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

import java.util.List;

public class HintQueryBlockTables extends HintQueryBlockTable {
    private ModelList m_tables = new ModelList();

    public void setTableSpec(HintSpecTable spec) {
        m_tables.addLast(spec);
        spec.setContainingHint(this);
    }

    /**
     * Returns the live list itself, which is empty rather than null when no spec was added.
     */
    @Override
    public List getTablesSpec() {
        return m_tables;
    }

    @Override
    protected boolean anyDataExists() {
        if (super.anyDataExists()) {
            return true;
        }

        if (m_tables.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Table specs are scanned in the order they were added, separated by single spaces.
     */
    @Override
    protected void scanMyTableData(int indent, ModelScan scan) throws ParserException {
        m_tables.performScan(indent," ",scan);

        scanExtraData(indent,scan);
    }
}

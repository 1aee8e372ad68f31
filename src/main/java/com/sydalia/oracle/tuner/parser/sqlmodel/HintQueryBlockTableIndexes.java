/*
 * Extends the single-table hint with an ordered list of index specs, which is scanned after the
 * table spec and separated by single spaces.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class HintQueryBlockTableIndexes extends HintQueryBlockTable {

    private ModelList m_indexes = null;

    public ModelList getIndexes() {
        return m_indexes;
    }

    /**
     * The list is created on the first call, so getIndexes returns null until an index is added.
     */
    public void addIndex(HintSpecIndex index) {
        if (m_indexes == null) {
            m_indexes = new ModelList();
        }

        m_indexes.addLast(index);
    }

    /**
     * True if the parent has data or at least one index was added.
     */
    @Override
    protected boolean anyDataExists() {
        if (super.anyDataExists()) {
            return true;
        }

        if (m_indexes != null) {
            return true;
        }

        return false;
    }

    @Override
    protected void scanMyTableData(int indent, ModelScan scan) throws ParserException {
        super.scanMyTableData(indent,scan);


        if (m_indexes == null) {
            return;
        }

        m_indexes.performScan(indent," ",scan);
    }
}

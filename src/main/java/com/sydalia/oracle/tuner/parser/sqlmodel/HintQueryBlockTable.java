/*
 * Models a hint that names a query block and at most one table spec, plus optional extra data.
 * Setting a spec links the spec back to this hint. Scanning visits the query block, then the table
 * data, then the extra data. Subclasses change the table part by overriding scanMyTableData and
 * anyDataExists.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataHintTable;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

import java.util.LinkedList;
import java.util.List;

public class HintQueryBlockTable extends HintQueryBlock implements
        InterfaceHintContainsTables {
    private HintSpecTable m_tableSpec = null;

    /**
     * Returns null when no spec was set, otherwise a new one-element list, so adding to the
     * returned list does not change the held spec.
     */
    public List getTablesSpec() {
        if (m_tableSpec == null) {
            return null;
        }

        LinkedList tables = new LinkedList();
        tables.add(m_tableSpec);
        return tables;
    }

    /**
     * The spec must not be null, because this hint is set as its containing hint right away.
     */
    public void setTableSpec(HintSpecTable spec) {
        m_tableSpec = spec;
        spec.setContainingHint(this);
    }

    public HintSpecTable getTableSpec() {
        return m_tableSpec;
    }

    protected void scanMyTableData(int indent, ModelScan scan)
            throws ParserException {
        if (m_tableSpec != null) {
            m_tableSpec.performScan(indent,scan);

        }
    }

    protected boolean anyDataExists() {
        if (!queryBlockExists() && m_tableSpec == null
                && !extraDataExists()) {
            return false;
        }

        return true;
    }

    @Override
    protected void scanHintData(int indent, ModelScan scan) throws ParserException {
        scanQueryBlock(indent, scan);

        scanMyTableData(indent,scan);
        scanExtraData(indent,scan);

    }

    @Override
    protected Class getMyLogicDataType() throws ParserException {
        return LogicDataHintTable.class;
    }

}

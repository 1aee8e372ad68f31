/*
 * Names a table inside a hint, optionally qualified by a chain of views, and keeps a back link to
 * the hint that holds it. Scanning visits the views joined by "." and then the table. The hint
 * classes set the back link when they take the spec.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataHintTable;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class HintSpecTable extends ParserObject implements InterfaceTable, InterfaceLocation{
    private Table m_table;
    private ModelList m_views = null;

    private Hint m_hint;

    public int getIndex(){
        return -1;
    }

    public InterfaceReplaceItem getFather(){
        return null;
    }
    public void setContainingHint(Hint hint) {
        m_hint = hint;
    }

    public Hint getContainingHint() {
        return m_hint;
    }

    /**
     * When views exist, the first view is returned in place of the plain table: views [v1, v2]
     * with table t give v1.
     */
    public Table getTable() {
        if (m_views != null) {
            return (Table) m_views.get(0);
        } else {
            return m_table;
        }
    }

    public ModelList getViews() {
        return m_views;
    }

    public void setTable(Table table) {
        m_table = table;
    }

    public void appendView(Table view) {
        if (m_views == null) {
            m_views = new ModelList();
        }

        m_views.addLast(view);
    }

    @Override
    protected Class getMyLogicDataType() throws ParserException {
        return LogicDataHintTable.class;
    }

    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {
        if (m_views != null) {
            m_views.performScan(indent,".",scan);
        }
        m_table.performScan(indent,scan);
    }

    /**
     * setTable must have been called first, because this reads the table directly.
     */
    public boolean hasSchemaName() {
        return m_table.hasSchemaName();
    }

    @Override
    public String toString() {
        return   "Table:" + m_table.toString() + " Hint:" +m_hint.getName(); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

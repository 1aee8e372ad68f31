/*
 * Base-unit logic for a subquery. It adds a layer, the columns it contains, flags for standing in
 * for the main view, a view or a WITH subquery, and a duty-to-close flag.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQueryWith;

import java.util.List;

public class LogicDataSubQuery extends LogicDataBaseUnit implements LogicDataContainsColumnsInterface {
    /**
     * Layer defaults to 0 until setLayer runs.
     */
    private int m_layer;
    private boolean m_isRepresentMainView;
    private boolean m_isRepresentView;
    private boolean m_isRepresentWith = false;
    private SubQueryWith m_with = null;
    private List<Column> m_containsColumns;
    private boolean m_dutyToClose = false;

    public boolean isDutyToClose() {
        return m_dutyToClose;
    }

    public void setDutyToClose(boolean toClose) {
        m_dutyToClose = toClose;
    }

    @Override
    public List<Column> getContainsColumns() {
        return m_containsColumns;
    }

    @Override
    public void setContainsColumns(List<Column> containsColumns) { this.m_containsColumns = containsColumns; }

    public LogicDataSubQuery(){
        m_isRepresentMainView = false;
    }

    public void setLayer(int layer){
        m_layer = layer;
    }

    public int getLayer(){
        return m_layer;
    }

    public boolean isRepresentMainView(){
        return m_isRepresentMainView;
    }

    /**
     * The representation setters only switch flags on. Nothing here turns them off, so once marked
     * a subquery stays marked.
     */
    public void setRepresentMainView(){
        m_isRepresentMainView = true;
    }

    public boolean isRepresentView(){
        return m_isRepresentView;
    }

    public void setRepresentView(){
        m_isRepresentView = true;
    }

    public SubQueryWith getRepresentedWith(){
        return m_with;
    }

    /**
     * Stores the WITH subquery and raises the flag together. Passing null still makes
     * isRepresentingWith true while getRepresentedWith returns null.
     */
    public void setRepresentedWith(SubQueryWith with){
        this.m_isRepresentWith = true;
        this.m_with = with;
    }

    public boolean isRepresentingWith(){
        return m_isRepresentWith;
    }
}

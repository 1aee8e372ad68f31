/*
 * Base-unit logic for a select query that records whether it contains a WITH clause and never
 * reports itself as a main view.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

public class LogicDataSelectQuery extends LogicDataBaseUnit {
    private boolean m_containsWith = false;

    @Override
    public boolean isRepresentMainView() {
        return false;
    }

    public boolean isContainsWith(){
        return m_containsWith;
    }

    public void setContainsWith(boolean containsWith){
        this.m_containsWith = containsWith;
    }

}

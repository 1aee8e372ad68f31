/*
 * Base class for the logic-data types in this package, holding a sequence number, a position and
 * the enclosing hierarchical unit.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceHierarchialUnit;

public class LogicData {
    /**
     * Sequence and position start at -1 and location at null until a setter runs, so callers can
     * tell whether they were assigned.
     */
    private int m_sequence = -1;
    private int m_position = -1;
    private InterfaceHierarchialUnit m_location = null;

    public int getSequence(){
        return m_sequence;
    }

    public int getPosition() {
        return m_position;
    }

    public InterfaceHierarchialUnit getLocation() {
        return m_location;
    }

    public void setSequence(int sequence){
        this.m_sequence = sequence;
    }

    public void setPosition(int position) {
        this.m_position = position;
    }

    public void setLocation(InterfaceHierarchialUnit location) {
        this.m_location = location;
    }
}

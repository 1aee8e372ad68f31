/*
 * Logic for a WITH subquery that collects the tables referencing it, in the order they are added.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceTable;

import java.util.LinkedList;

public class LogicDataSubQueryWith extends LogicData {
    @SuppressWarnings("rawtypes")
    private LinkedList m_withReferences = new LinkedList();

    @SuppressWarnings({"rawtypes", "unchecked"})
    public LinkedList getWithReferences() {
        return m_withReferences;
    }

    public void addWithReference(InterfaceTable table){
        m_withReferences.add(table);
    }
}

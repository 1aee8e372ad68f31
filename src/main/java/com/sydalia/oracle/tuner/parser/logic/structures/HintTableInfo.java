/*
 * Holds one table's details for a hint: name, owner, alias, sequence and an optional list of
 * indexes, all fixed at construction.
 */
package com.sydalia.oracle.tuner.parser.logic.structures;

import java.util.LinkedList;

public class HintTableInfo {
    private String m_name;
    private String m_owner;
    private String m_alias;
    private int m_sequence;
    /**
     * Stores the list it is given, not a copy, and it may be null.
     */
    private LinkedList m_indexes = null;

    public HintTableInfo(String name, String owner, String alias, int sequence, LinkedList indexes) {
        m_name = name;
        m_owner = owner;
        m_alias = alias;
        m_sequence = sequence;
        m_indexes = indexes;
    }

    public String getName() {
        return m_name;
    }

    public String getOwner() {
        return m_owner;
    }

    public String getAlias() {
        return m_alias;
    }

    public int getSequence() {
        return m_sequence;
    }

    /**
     * Returns the stored list itself, which may be null; callers can check hasIndexes first.
     */
    public LinkedList getIndexes() {
        return m_indexes;
    }

    public boolean hasIndexes() {
        // Both a null list and an empty list count as having no indexes.
        if (m_indexes == null || m_indexes.isEmpty()) return false;
        return true;
    }
}

/*
 * Pairs an index name with its sequence number; both are fixed at construction.
 */
package com.sydalia.oracle.tuner.parser.logic.structures;

public class IndexData {

    private String m_name;
    private int m_sequence;

    public IndexData(String name, int sequence) {
        m_name = name;
        m_sequence = sequence;
    }

    public String getName() {
        return m_name;
    }

    public int getSequence() {
        return m_sequence;
    }
}

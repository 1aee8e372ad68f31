package com.sydalia.sap.FocalPoint.DataHandlers;

/**
 * Key for the snapshot map; it is ordered by entity, then type, then summary level, which is the
 * order TreeMap uses for lookup.
 */
public class SnapshotKey implements Comparable {
    private String m_entity = new String();
    private String m_type = new String();
    private char m_summaryLevel;

    public void setEntity(String entity) {
        m_entity = entity;
    }

    public void setType(String type) {
        m_type = type;
    }

    public void setSummaryLevel(char summaryLevel) {
        m_summaryLevel = summaryLevel;
    }

    public String getEntity() {
        return m_entity;
    }

    public String getType() {
        return m_type;
    }

    public char getSummaryLevel() {
        return m_summaryLevel;
    }

    /**
     * Casts without a type check, so comparing with a non-SnapshotKey throws ClassCastException.
     */
    public boolean equals(Object comparisonObject) {
        SnapshotKey comparisonSnapshotKey = (SnapshotKey) comparisonObject;
        boolean rc = m_entity.equals(comparisonSnapshotKey.m_entity) &&
            m_type.equals(comparisonSnapshotKey.m_type) &&
            (m_summaryLevel == comparisonSnapshotKey.m_summaryLevel);

        return rc;
    }

    public int compareTo(Object comparisonObject) {
        SnapshotKey comparisonSnapshotKey = (SnapshotKey) comparisonObject;
        int rc = m_entity.compareTo(comparisonSnapshotKey.m_entity);

        if (rc == 0) { // if the entity part of the key are equal, compares the type part of the key
            rc = m_type.compareTo(comparisonSnapshotKey.m_type);

            if (rc == 0) { // if the type part of the key are equal, compares the summery level part of the key
                Character leftSummaryLevel = new Character(m_summaryLevel);
                Character rightSummaryLevel = new Character(comparisonSnapshotKey.m_summaryLevel);
                // Summary levels are compared by character code.
                rc = leftSummaryLevel.compareTo(rightSummaryLevel);
            }
        }

        return rc;
    }
}

/*
 * Forms the lookup key for snapshot lists: entity name, dbms type and a one-character summary
 * level. Equality, ordering and hash code use all three fields, so they agree with each other.
 * Ordering compares entity, then type, then summary level. The type may be "all" and the level may
 * be 'a', which the dictionary's lookup uses as fallback keys.
 */
package com.sydalia.insight.jfrd.snapshot;

public class SnapshotKey implements Comparable {

    private String m_entity;
    private String m_type;
    private char m_summaryLevel;

    public SnapshotKey()
    {
        m_entity = "";
        m_type = "";
    }

    public void setEntity(String entity_)
    {
        m_entity = entity_;
    }

    public void setType(String type_)
    {
        m_type = type_;
    }

    public void setSummaryLevel(char summaryLevel_)
    {
        m_summaryLevel = summaryLevel_;
    }

    public String getEntity()
    {
        return m_entity;
    }

    public String getType()
    {
        return m_type;
    }

    public char getSummaryLevel()
    {
        return m_summaryLevel;
    }

    /**
     * Returns false for null or non-SnapshotKey arguments. The string fields must be non-null.
     */
    public boolean equals(Object comparisonObject)
    {
        if (!(comparisonObject == null || !(comparisonObject instanceof SnapshotKey))) {
            SnapshotKey comparisonSnapshotKey = (SnapshotKey) comparisonObject;
            boolean rc = (m_entity.equals(comparisonSnapshotKey.m_entity) &&
                    m_type.equals(comparisonSnapshotKey.m_type) &&
                    (m_summaryLevel == comparisonSnapshotKey.m_summaryLevel));
            return rc;
        } else {
            return false;
        }
    }

    /**
     * A non-SnapshotKey argument throws ClassCastException.
     */
    public int compareTo(Object comparisonObject)
    {
        SnapshotKey comparisonSnapshotKey = (SnapshotKey) comparisonObject;
        int rc = m_entity.compareTo(comparisonSnapshotKey.m_entity);
        if (rc == 0) {
            rc = m_type.compareTo(comparisonSnapshotKey.m_type);
            if (rc == 0)
            {
                // Character comparison uses the character codes, so level 'a' sorts before 'd'.
                Character leftSummaryLevel = new Character(m_summaryLevel);
                Character rightSummaryLevel = new Character(comparisonSnapshotKey.m_summaryLevel);
                rc = leftSummaryLevel.compareTo(rightSummaryLevel);
            }
        }
        return rc;
    }

    /**
     * Equal keys build the same joined string, so their hashes match.
     */
    public int hashCode()
    {
        return (m_entity + "_" + m_type + "_" + Character.toString(m_summaryLevel)).hashCode();
    }

}

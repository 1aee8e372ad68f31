/*
 * Pairs an entity name with an identifier name so the two can serve together as one key, and
 * SnapshotDictionary uses it as a TreeMap key for identifier weights. Equality, ordering and hash
 * code all use both strings, and ordering sorts by entity first, then by identifier.
 */
package com.sydalia.insight.jfrd.snapshot;

public class IdentifierKey implements Comparable {

    private String m_entity;
    private String m_identifier;

    public IdentifierKey()
    {
        m_entity = "";
        m_identifier = "";
    }

    public void setEntity(String entity_)
    {
        m_entity = entity_;
    }

    public void setIdentifier(String identifier_)
    {
        m_identifier = identifier_;
    }

    public String getEntity()
    {
        return m_entity;
    }

    public String getIdentifier()
    {
        return m_identifier;
    }

    /**
     * Returns false for null or for any object that is not an IdentifierKey. Both fields must be
     * non-null, because they are compared with String.equals.
     */
    public boolean equals(Object comparisonObject)
    {
        if (!(comparisonObject == null || !(comparisonObject instanceof IdentifierKey))) {
            IdentifierKey comparisonIdentifierKey = (IdentifierKey) comparisonObject;
            boolean rc = (m_entity.equals(comparisonIdentifierKey.m_entity) &&
                    m_identifier.equals(comparisonIdentifierKey.m_identifier));
            return rc;
        } else {
            return false;
        }
    }

    /**
     * The argument must be an IdentifierKey, or the cast throws ClassCastException. For example,
     * ("A","z") sorts before ("B","a") because the entity decides first.
     */
    public int compareTo(Object comparisonObject)
    {
        IdentifierKey comparisonIdentifierKey = (IdentifierKey) comparisonObject;
        int rc = m_entity.compareTo(comparisonIdentifierKey.m_entity);
        if (rc == 0) {
            rc = m_identifier.compareTo(comparisonIdentifierKey.m_identifier);
        }
        return rc;
    }

    public int hashCode()
    {
         // Keys that are equal build the same joined string, so they get the same hash.
         return (m_entity + "_" + m_identifier).hashCode();
    }

}

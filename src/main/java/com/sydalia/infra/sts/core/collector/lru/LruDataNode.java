/*
 * Node of the doubly linked chain used by LruDataQueue. Identity comes only from the long hash,
 * which drives both equals and hashCode. The creation time is stamped once, in the constructor.
 * setYounger links both directions at once, and disconnect splices the node out of the chain.
 */
package com.sydalia.infra.sts.core.collector.lru;

/**
 * This class is used as a node in the linked list of LRU representation
 * algorithm
 */
public class LruDataNode
{
    private long m_hash;
    private long m_timestamp;

    private LruDataNode m_younger;
    private LruDataNode m_older;

    public LruDataNode(long hash)
    {
        m_hash = hash;
        m_timestamp = System.currentTimeMillis();
    }

    public int hashCode()
    {
        return new Long(m_hash).hashCode();
    }

    public boolean equals(Object object)
    {
        if (object instanceof LruDataNode)
        {
            return ((LruDataNode) object).m_hash == m_hash;
        }
        return false;
    }

    public long getTimestamp()
    {
        return m_timestamp;
    }

    public void setYounger(LruDataNode data)
    {
        // Refuses to link a node to itself or to any node with the same hash. This keeps a lone
        // node from pointing to itself.
        if (data != null && data.equals(this))
            return;

        m_younger = data;
        if (data != null)
        {
            data.m_older = this;
        }
    }

    public LruDataNode getYounger()
    {
        return m_younger;
    }

    /**
     * For a chain A<->B<->C, B.disconnect joins A<->C and leaves B with no links. This works at
     * either end, where a neighbour is null.
     */
    public void disconnect()
    {
        if (m_older != null)
        {
            m_older.m_younger = this.m_younger;
        }
        if (m_younger != null)
        {
            m_younger.m_older = this.m_older;
        }
        m_older = null;
        m_younger = null;
    }

    public long getHash()
    {
        return m_hash;
    }

    public LruDataNode getOlder()
    {
        return m_older;
    }

    public String toString()
    {
        return "LruDataNode ( " + m_hash + " , " + m_timestamp + ")";
    }
}

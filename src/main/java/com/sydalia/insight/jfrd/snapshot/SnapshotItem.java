/*
 * Holds one snapshot name and its weight, the bit sum of the positions it serves; a weight of 0
 * acts as a catch-all in the lookup.
 */
package com.sydalia.insight.jfrd.snapshot;

public class SnapshotItem {
    private String m_snapshot;
    private long m_weight;

    public SnapshotItem()
    {
        m_snapshot = "";
    }

    public void setSnapshot(String snapshot_)
    {
        m_snapshot = snapshot_;
    }

    public void setWeight(long weight_)
    {
        m_weight = weight_;
    }

    public String getSnapshot()
    {
        return m_snapshot;
    }

    public long getWeight()
    {
        return m_weight;
    }

}

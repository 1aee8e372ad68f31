/*
 * Holds one snapshot choice from the dictionary: its name, bit-mask weight, reverse flag, and a
 * numeric summary type converted from text by Utils.summeryLevelStringToNum.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

public class SnapshotItem {
    private String m_snapshot;
    private int m_weight;
    private int m_summeryLevel;
    private boolean m_reverse;

    public SnapshotItem() {
        m_weight = 0;
        m_snapshot = new String();
        m_summeryLevel = 0;
        m_reverse = false;
    }

    public void setSnapshot(String snapshot) {
        m_snapshot = snapshot;
    }

    public void setWeight(int weight) {
        m_weight = weight;
    }

    public void setType(String type) {
        m_summeryLevel = Utils.summeryLevelStringToNum(type);
    }

    public void setReverse(boolean reverse) {
        m_reverse = reverse;
    }

    /**
     * A null argument, or any text other than "true" in any letter case, leaves the current value,
     * so this overload never clears the flag.
     */
    public void setReverse(String reverse) {
        if (reverse == null) {
            return;
        }

        if (reverse.toLowerCase().equals("true")) {
            m_reverse = true;
        }
    }

    public String getSnapshot() {
        return m_snapshot;
    }

    public int getWeight() {
        return m_weight;
    }

    public int getSummeryLevel() {
        return m_summeryLevel;
    }

    public boolean getReverse() {
        return m_reverse;
    }
}

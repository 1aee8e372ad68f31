/*
 * Wraps a float so that priorities can be sorted, with compareTo ordering them by numeric value
 * and toString printing the raw number.
 */
package com.sydalia.infra.setup.core.types;

public class Priority implements Comparable<Priority> {
    private float m_priority;
    public Priority(float priority) {
        setPriority(priority);
    }
    // Comparable
    public int compareTo(Priority o) {
        // For example, 1.5 against 2.0 gives -1. A NaN is neither greater nor less than anything,
        // so it compares equal (0) to every priority.
        if ( m_priority > o.m_priority ) {
            return 1;
        }
        else if ( m_priority < o.m_priority ) {
            return -1;
        }
        return 0;
    }
    public String toString() {
        return Float.toString(m_priority);
    }

    protected void setPriority(float priority) {
        m_priority = priority;
    }
    protected float getPriority() {
        return m_priority;
    }
}

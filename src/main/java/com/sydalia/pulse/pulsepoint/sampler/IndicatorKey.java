package com.sydalia.pulse.pulsepoint.sampler;

/**
 * Represents a class for putting indicator's key into hashtable.
 * Those key define the identification of an indicator.
 */
public class IndicatorKey {
    /**
     * Indicator's key string.
     */
    private String m_indicatorId;
    /**
     * Node's key string.
     * 
     * @see JKMNode
     */
    private String m_nodeId;

    /**
     * IndicatorKey default constructor
     * 
     * @param nodeId Node's key string
     * @param indicatorId Indicator's key string
     */
    public IndicatorKey(String nodeId, String indicatorId) {
        // Both must be non-null, because hashCode and equals dereference them.
        this.m_nodeId = nodeId;
        this.m_indicatorId = indicatorId;
    } // end constructor

    /**
     * Override the toString method in the Object class
     */
    @Override
    public String toString() {
        return "[nodeId=" + this.m_nodeId + ", indicatorId=" + this.m_indicatorId + "]";
    } // end toString()

    /**
     * Override the hashCode method from the Object class
     */
    @Override
    public int hashCode() {
        // Node hash × 1000 + indicator hash; the int result may wrap, and equal keys still hash
        // the same.
        return this.m_nodeId.hashCode() * 1000 + this.m_indicatorId.hashCode();
    } // end hashcode

    /**
     * Override the equals method from the Object class
     *
     * @param other Received IndicatorKey object
     *
     * @return <code>true</code> if the the other key is the same as the current one (node id and indicator id are equal),
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object other) {
        boolean rc = false;

        // if the other object is a type of IndicatorKey
        if (other instanceof IndicatorKey) {
            IndicatorKey otherKey = (IndicatorKey) other;

            // return to see if this is the same key
            if (this.m_nodeId.equals(otherKey.m_nodeId) && this.m_indicatorId.equals(otherKey.m_indicatorId))
                rc = true;
        } // end if

        return rc;
    } // end equals

    /**
     * Returns the indicator Id
     *
     * @return The indicator Id
     */
    public String getIndicatorId() {
        return this.m_indicatorId;
    } // end getIndicatorId

    /**
     * Returns the node Id
     *
     * @return The node Id
     */
    public String getNodeId() {
        return this.m_nodeId;
    } // end getNodeId
} // end IndicatorKey

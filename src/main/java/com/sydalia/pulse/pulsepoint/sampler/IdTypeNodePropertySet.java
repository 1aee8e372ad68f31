package com.sydalia.pulse.pulsepoint.sampler;

/**
 * The unique key to use in the InformPoint hashtable for keeping those nodes once they get a KM modify command.<br>
 * <br><br>
 * We pick up those unique properties of that node, which we see to it that any information regarding
 * the node will have those properties as well.<br>
 * The unique properties of a node are: Instance ID and the Agent Type.
 * <br><br>
 * If a node is assigned with one unique key, then there is a hashtable in the <code>Nodes</code> module which stores this node.<br>
 * In this hashtable, the key is IdTypeNodePropertySet and the value is the node.
 *
 * @see JKMNode
 */
public class IdTypeNodePropertySet implements NodeKey {
    /**
     * The Instance-id of the node.
     */
    private String instanceId; //node's instance id
    /**
     * The Agent type of the node.
     */
    private String agentType; //node's instance agent type

    /**
     * Construct key based on given instance id and agent type.
     *
     *@param newInstanceId The new node instance id
     *@param newAgentType The new node agent type
     */
    public IdTypeNodePropertySet(String newInstanceId, String newAgentType) {
        // Both must be non-null, because equals and hashCode dereference them.
        instanceId = newInstanceId;
        agentType = newAgentType;
    } // end constructor

    /**
     * Overrides the <code>equals</code> method of the Java Object class.
     *
     * @param other Other IdTypeNodePropertySet object to check.
     *
     *@return true if the other key is a instance of IdTypeNodePropertySet and has same instance id and agent type. Otherwise, returns false.
     */
    @Override
    public boolean equals(Object other) {
        // An IdTypeNodePropertySet never equals an IdIdNodePropertySet, even when the strings
        // match.
        boolean rc = false; //set the default return as false

        //if the other key is a type of IdTypeNodePropertySet and has same instance id and agent type, then the values are equal.
        if (other instanceof IdTypeNodePropertySet) {
            IdTypeNodePropertySet nodeKey = (IdTypeNodePropertySet) other; //cast to be an IdTypeNodePropertySet object
            if (this.instanceId.equals(nodeKey.instanceId) && this.agentType.equals(nodeKey.agentType))
                rc = true;
        } // end if

        return rc;
    } // end equals

    /**
     * Overrides the <code>hashCode</code> method of the Java Object class
     *
     *@return hash code as an int number. The returned number is agent type hash code * 1000 + instance id hash code.
     */
    @Override
    public int hashCode() {
        // Same scheme as in IdIdNodePropertySet: agentType hash × 1000 + instanceId hash, wrapping
        // on overflow.
        return this.agentType.hashCode() * 1000 + this.instanceId.hashCode();
    } // end hashcode

    /**
     * Overrides the <code>toString</code> method of the Java Object class.<br><br>
     * This method is useful when <code>toString</code> method invoked to get the string form of the object
     *
     *@return This method returns the IdTypeNodePropertySet node in the string format
     */
    @Override
    public String toString() {
        return "[instanceId=" + this.instanceId + ", agent type=" + this.agentType + "]";
    } // end toString
} // end IdTypeNodePropertySet

package com.sydalia.pulse.pulsepoint.sampler;

/**
 * The unique key to use in the InformPoint hashtable for keeping those nodes once they get a KM modify command.<br>
 *<br><br>
 * We pick up those unique properties of that node, which we see to it that any information regarding
 * the node will have those properties as well.<br>
 * The unique properties of a node are: Agent SEP ID and the instance ID.
 * <br><br>
 * If a node is assigned with one unique key, then there is a hashtable in the <code>Nodes</code> module which stores this node.<br>
 * In this hashtable, the key is IdIdNodePropertySet and the value is the node.
 * 
 * @see JKMNode
 */
public class IdIdNodePropertySet implements NodeKey {
    /**
     * The Instance-id of the node.
     */
    private String instanceId; //node's instance id
    /**
     * The Agent-id of the node.
     */
    private String agentId; //node's instance agent id

    /**
     * Construct key based on given instance id and agent id.
     *
     *@param newInstanceId The new node instance id
     *@param newAgentId The new node agent id
     */
    public IdIdNodePropertySet(String newInstanceId, String newAgentId) {
        // Both values must be non-null, because equals and hashCode dereference them.
        instanceId = newInstanceId;
        agentId = newAgentId;
    } // end constructor

    /**
     * Overrides the <code>equals</code> method of the Java Object class.
     *
     * @param other Other IdIdNodePropertySet object to check.
     *
     *@return true if the other key is a instance of IdIdNodePropertySet and has same instance id and agent id. Otherwise, returns false.
     */
    @Override
    public boolean equals(Object other) {
        // Equal keys need both the instance id and the agent id to match, and the class must be
        // IdIdNodePropertySet.
        boolean rc = false; //set the default return as false

        //if the other key is a type of IdIdNodePropertySet and has same instance id and agent id, then the values are equal.
        if (other instanceof IdIdNodePropertySet) {
            IdIdNodePropertySet nodeKey = (IdIdNodePropertySet) other; //cast to be an IdIdNodePropertySet object
            //check for instance id and agent id
            if (this.instanceId.equals(nodeKey.instanceId) && this.agentId.equals(nodeKey.agentId))
                rc = true;
        } // end if

        return rc;
    } // end equals

    /**
     * Overrides the <code>hashCode</code> method of the Java Object class
     *
     *@return hash code as an int number. The returned number is agent id hash code * 1000 + instance id hash code.
     */
    @Override
    public int hashCode() {
        // The int multiplication wraps around on overflow; that is harmless for hashing, since
        // equal keys still give equal codes.
        return this.agentId.hashCode() * 1000 + this.instanceId.hashCode();
    } // end hashCode()

    /**
     * Overrides the <code>toString</code> method of the Java Object class<br><br>
     * This method is useful when <code>toString</code> method invoked to get the string form of the object
     *
     *@return This method returns the IdIdNodePropertySet node in the string format
     */
    @Override
    public String toString() {
        // Used in log output.
        return "[instanceId=" + this.instanceId + ", agentId=" + this.agentId + "]";
    } // end toString()

    /**
     * Returns the appropriate node Id in the hashtables.
     *
     * @return The node Id
     */
    public String getNodeId() {
        //build a new int according to the formula: instance id + 10000 * agent id, converted to int.
        int newInt = (Integer.parseInt(instanceId)) + (10000 * (Integer.parseInt(agentId)));

        // create a new string with the new id.
        return Integer.toString(newInt);
    } // end getNodeId
} // end IdIdNodePropertySet

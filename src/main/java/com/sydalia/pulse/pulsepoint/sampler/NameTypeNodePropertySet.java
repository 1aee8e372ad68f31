/*
 * Serves as a map key that identifies a node by instance name, server and agent type. Both equals
 * and hashCode use all three fields, so two keys built from equal strings find the same entry.
 */
package com.sydalia.pulse.pulsepoint.sampler;

public class NameTypeNodePropertySet implements NodeKey
{
  private String instanceName;
  private String instanceServer;
  private String agentType;

  public NameTypeNodePropertySet(String newInstanceName, String newInstanceServer, String newAgentType)
  {
    this.instanceName = newInstanceName;
    this.instanceServer = newInstanceServer;
    this.agentType = newAgentType;
  }


  public boolean equals(Object other)
  {
    boolean rc = false;

    if (other instanceof NameTypeNodePropertySet)
    {
      NameTypeNodePropertySet nodeKey = (NameTypeNodePropertySet) other;
      if (instanceName.equals(nodeKey.instanceName) && agentType.equals(nodeKey.agentType) && instanceServer.equals(nodeKey.instanceServer))
      {
        rc = true;
      }
    }

    return rc;
  }

  public int hashCode()
  {
    // Combines the three string hashes with weights, and any int overflow simply wraps around. All
    // three fields must be non-null, because equals and hashCode call methods on them.
    return instanceServer.hashCode()*10000 + agentType.hashCode()*1000 + instanceName.hashCode();
  }


  public String toString()
  {
    return "[instanceName=" + this.instanceName + " ,server=" + this.instanceServer + ", agent type=" + this.agentType + "]";
  }
}

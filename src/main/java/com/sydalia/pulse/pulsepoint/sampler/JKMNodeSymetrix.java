/*
 * Supplies a node subclass whose license check always passes. It forwards every constructor
 * argument unchanged to JKMNode and answers isNodeLicensed with true, tracing that answer when
 * finer logging is on.
 */
package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

public class JKMNodeSymetrix extends JKMNode
{
  private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler", "PU", "PUPNT", true);

  public JKMNodeSymetrix(String node_Id,String node_Instance, String node_InstanceId, String node_Server, String node_Product, String node_Type, String nodeTechnologyName,
      String node_FocalPointId,String node_KmInstallationId,String node_Port, int node_ProductPort,String pulse_PointServer)
  {
    super(node_Id, node_Instance, node_InstanceId, node_Server, node_Product, node_Type, nodeTechnologyName,
        node_FocalPointId,node_KmInstallationId, node_Port,node_ProductPort,pulse_PointServer);
  }

  /**
   * Returns true for every node. Product, type, server and node id do not affect the result and
   * appear only in the trace message.
   */
  public boolean isNodeLicensed()
  {
    boolean rc = true; // on default - allow node (licenses not enforced)

    if (rLogger.finerActive())
    {
      rLogger.finer("3520108: License for product-(" + nodeProduct + ") with installation type-(" +
          nodeType + ") on server-(" + nodeServer + ") and node id-(" + nodeId + ") is: " + rc);
    }

    return rc;
  }

}

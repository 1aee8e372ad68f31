/*
 * Supplies a node subclass whose license check depends on the node's product. For product IS it
 * asks Util.isNodeLicensed under an installation type chosen by technology, and for product WW it
 * tries two installation types in turn. Any other product keeps the default and is allowed.
 */
package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

public class JKMNodeVICOL extends JKMNode
{
  private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler", "PU", "PUPNT", true);

  public JKMNodeVICOL(String node_Id,String node_Instance, String node_InstanceId, String node_Server, String node_Product, String node_Type, String nodeTechnologyName,
		  String node_FocalPointId, String node_KmInstallationId,String node_Port,int node_ProductPort,String pulse_PointServer)
  {
    super(node_Id, node_Instance, node_InstanceId, node_Server, node_Product, node_Type, nodeTechnologyName,
		  node_FocalPointId, node_KmInstallationId,node_Port, node_ProductPort,pulse_PointServer);
  }

  public boolean isNodeLicensed()
  {
    boolean rc = true; // on default - allow node (licenses not enforced)

    // For product IS only technology ids OR and SQ are checked, and any other technology leaves
    // the default true. For example, technology SQ queries installation type SQCOL.
    if (nodeProduct.equals("IS"))
    {
      if (nodeTechnologyId.equals("OR"))
        rc = Util.isNodeLicensed("OR", "ORCOL", nodeServer, nodeId);
      else if (nodeTechnologyId.equals("SQ"))
        rc = Util.isNodeLicensed("SQ", "SQCOL", nodeServer, nodeId);
    }
    else if (nodeProduct.equals("WW"))
    {
       // A WW node counts as licensed if either WWINS or WWWEB grants it. WWWEB is queried only
       // after WWINS returns false.
       rc = Util.isNodeLicensed(nodeProduct, "WWINS", nodeServer, nodeId);
       if(!rc) // fall back to the WWWEB installation type
       {
         rc = Util.isNodeLicensed(nodeProduct, "WWWEB", nodeServer, nodeId);
       }
    }

    if (rLogger.finerActive())
    {
      rLogger.finer("3520109: License for product-(" + nodeProduct + ") with installation type-(" +
          nodeType + ") on server-(" + nodeServer + ") and node id-(" + nodeId + ") is: " + rc);
    }

    return rc;
  }

}

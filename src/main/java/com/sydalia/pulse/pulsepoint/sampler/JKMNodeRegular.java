package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

/**
 * <code>JKMNodeRegular</code> consists from  JKmNode. which utilize the products that have licensing model
 * excluding the
 * InformProduct which utilze the JKMNodePUMIP.
 * 
 * The methods in this class are registed to communication key and they act upon instances of the JKMNodeRegular class.
 * 
 * @see JKMNode
 * @see JKMNodePUMIP
 * @see Nodes
 */
public class JKMNodeRegular extends JKMNode {
    /**
     * Handle to the LogServices object to write to the attached to this object log.
     */
    private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler", "PU", "PUPNT",
            true);

    /**
     * JKMNodeRegular default constructor.<br>
     * Builds Node model from the given node properties.
     * 
     * @param node_Id The agent id.
     * @param node_Instance The instance name.
     * @param node_InstanceId The instance id.
     * @param node_Server The current host.
     * @param node_Product The product name.
     * @param node_Type The product installation type.
     * @param nodeTechnologyName The node's technology that gives us latter the ability to
     * 			find out whether the node handle a specific technology or not(J2ee etc).
     * @param node_FocalPointId A unique code of FP that manages the node.
     * @param node_KmInstallationId the ID of the KM's focal point which manages the node.
     * @param node_Port The node's agent port.
     * @param node_ProductPort The product's port number.
     * @param pulse_PointServer The server that InformPoint is running on.
     *
     *  @see com.sydalia.pulse.pulsepoint.sampler.JKMNode#JKMNode(String, String, String, String, String, String, String, String, String, String, int, String)
     */
    public JKMNodeRegular(String node_Id, String node_Instance, String node_InstanceId, String node_Server,
            String node_Product, String node_Type, String nodeTechnologyName, String node_FocalPointId,
            String node_KmInstallationId, String node_Port, int node_ProductPort, String pulse_PointServer) {
        super(node_Id, node_Instance, node_InstanceId, node_Server, node_Product, node_Type, nodeTechnologyName,
                node_FocalPointId, node_KmInstallationId, node_Port, node_ProductPort, pulse_PointServer);
    } // end JKMNodeRegular

    /**
     * This method checks if the node is Licensed.<br>
     * This method will consider regular product license case.<br>
     * <code>JKMNodeRegular</code> consist a regular product which has standart
     * licensing model excluding the InformProduct
     * which has peculiar case of it
     *
     *@return <code>true</code> iff the node is licensed, <code>false</code> otherwise.
     * @see KMModule
     * @see Util
     */
    @Override
    public boolean isNodeLicensed() {
        // PW nodes skip the license lookup; the product name is compared without regard to case.
        boolean rc = false; // default return code

        // check to see if the node is PW, in which case it is ALWAYS licensed
        if (this.nodeProduct.equalsIgnoreCase("PW"))
            rc = true;
        else
            rc = Util.isNodeLicensed(this.nodeProduct, this.nodeType, this.nodeServer, this.nodeId);

        /** Print log */
        if (rLogger.finerActive())
            rLogger.finer("3520107: License for product-(" + nodeProduct + ") with installation type-(" + nodeType
                    + ") on server-(" + nodeServer + ") and node id-(" + nodeId + ") is: " + rc);

        return rc;
    } // end isNodeLicensed
} // end JKMNodeRegular

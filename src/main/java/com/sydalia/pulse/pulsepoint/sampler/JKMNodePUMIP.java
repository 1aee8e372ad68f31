package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

/**
 * <code>JKMNodePUMIP</code> consists from  JKmNode. which utilize the PUMIP product.
 * 
 * The methods in this class are registed to communication key and they act upon instances of the JKMNodePUMIP class.
 * 
 * @see JKMNode
 * @see Nodes
 */
public class JKMNodePUMIP extends JKMNode {
    /**
     * Handle to the LogServices object to write to the attached to this object log.
     */
    private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler", "PU", "PUPNT",
            true);

    /**
     * JKMNodePUMIP default constructor.<br>
     * Builds Node model with fixed node properties.
     * 
     * @param node_Server The current host.
     * @param pointInstallationId The InformPoint instance id.
     * @param node_ProductPort The port that the product uses to recieve messages.
     * @param pulse_PointServer The server on which the InformPoint is running.
     */
    public JKMNodePUMIP(String node_Server, String pointInstallationId, int node_ProductPort, String pulse_PointServer) {
        // Add a fixed status node
        super("100000000", "i3 Status", "88", node_Server, "IN", "PUMIP", "AM", "0",
                pointInstallationId, "0", node_ProductPort, pulse_PointServer);
    } // end JKMNodePUMIP

    /**
     * Checks if the node is Licensed.<br>
     * <code>JKMNodePUMIP</code> is always consider to be licensed.
     *
     *@return node is licensed (always <code>true</code>).
     * @see KMModule
     */
    @Override
    public boolean isNodeLicensed() {
        // Always true for this node type; no license check is done.
        boolean rc = true; // default return code

        /** Print log */
        if (rLogger.finerActive())
            rLogger.finer("3520105: License for product-(" + nodeProduct + ") with installation type-(" + nodeType
                    + ") on server-(" + nodeServer + ") and node id-(" + nodeId + ") is: " + rc);

        return rc;
    } // end isNodeLicensed

} // end JKMNodePUMIP

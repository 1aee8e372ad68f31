package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

/**
 * <code>JKMNodePUOS</code> consists from  JKMNode which utilise the PUOS product.
 * 
 * The methods in this class are registed to communication key and they act upon instances of the JKMNodePUOS class.
 * 
 * @see JKMNode
 * 
 * @see Nodes
 */
public class JKMNodePUOS extends JKMNode {
    /**
     * Handle to the LogServices object to write to the attached to this object log.
     */
    private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler", "PU", "PUPNT",
            true);

    /**
     * JKMNodePUOS default constructor.<br>
     * Builds Node model of the PU product with the PUOSP installation type.
     * 
     * @param node_Id The agent id.
     * @param node_Instance The instance name.
     * @param node_InstanceId The instance id.
     * @param node_Server the host that runs the product.
     * @param nodeTechnologyName The node's technology.
     * @param pointInstallationId The InformPoint unique id.
     * @param node_Port The port.
     * @param node_ProductPort The product's port number.
     * @param pulse_PointServer The pointserver.
     */
    public JKMNodePUOS(String node_Id, String node_Instance, String node_InstanceId, String node_Server,
            String nodeTechnologyName, String pointInstallationId, String node_Port, int node_ProductPort,
            String pulse_PointServer) {
        // The product "PU" and the installation type "PUOSP" are fixed; only the other properties
        // come from the caller.
        super(node_Id, node_Instance, node_InstanceId, node_Server, "PU",
                "PUOSP", nodeTechnologyName, "0", pointInstallationId, node_Port, node_ProductPort,
                pulse_PointServer);
    } // end JKMNodePUOS

    /**
     * Checks if the node is Licensed.<br>
     * <code>JKMNodePUOS</code> is always consider to be licensed.
     *
     *@return node is licensed (always <code>true</code>).
     * @see KMModule
     */
    @Override
    public boolean isNodeLicensed() {
        // Always licensed; no license lookup is done.
        boolean rc = true; // default return code

        /** Print log */
        if (rLogger.finerActive())
            rLogger.finer("3520106: License for product-(" + nodeProduct + ") with installation type-(" + nodeType
                    + ") on server-(" + nodeServer + ") and node id-(" + nodeId + ") is: " + rc);

        return rc;
    } // end isNodeLicensed

} // end JKMNodePUOS

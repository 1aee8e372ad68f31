/*
 * Turns a request into a single instance id, whether the request names a cluster or an instance.
 */
package com.sydalia.infra.sitemap.requests.instancesettings;

import com.sydalia.infra.cluster.requests.servers.RequestGetClusterInstance;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class RequestsHelper {

    public static int getInstanceId(Element rootRequest) throws PssInternalException {
        Element cluster = rootRequest.getChild("CLUSTER_ID");
        // A CLUSTER_ID child takes precedence. Its text must parse as an int, or Integer.parseInt
        // throws NumberFormatException.
        if (null != cluster) {
            // cluster case

            int clusterId = Integer.parseInt(cluster.getText());
            DbCluster dbCluster = RequestGetClusterInstance.getClusterSafe(clusterId);
            // A cluster stands for the id of the first instance that getInstances(true) returns.
            DbInstance instance = dbCluster.getInstances(true).getFirst();
            return instance.getId();

        } else {
            // instance case

            return I3Instance.getInstanceId(rootRequest);
        }
    }
}

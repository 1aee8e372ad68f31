/*
 * Looks up the connection names of the instances in a cluster. It runs the cluster_instances
 * statement from the explain group against the PW with the cluster id bound, and collects the
 * CONN_NAME column of each row. getClusterInstances opens its own DB2ConnectionManager with only a
 * PW connection, and releases it either before returning or after a query failure.
 */
package com.sydalia.db2.tuner.explain.logicalPlan;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.util.StatementManager;

import java.util.ArrayList;
import com.sydalia.db2.tuner.util.TunerErrorCodes;

public class ClusterManager {

    private static final String CLUSTER_INSTANCES = "cluster_instances";
    private static final String EXPLAIN = "explain";

    public ClusterManager(int clsterID) throws Exception {
        // The returned list is discarded; construction only runs the lookup, so any failure
        // surfaces as an exception.
        getClusterInstances(clsterID);
    }

    public static ArrayList<String> getClusterInstances(int clusterID) throws ExplainException   {
        Object[] statementBindVariables = {clusterID};
        String instanceName = "";
        DB2ConnectionManager pwConn = null;
        ArrayList<String> connectionArray = new ArrayList();
        RowSet rowSet = null;

        try {
            pwConn = new DB2ConnectionManager();

        } catch (ExplainException ee) {
            if (pwConn != null) {
                pwConn.releaseConnections();
            }
            throw ee;
        }

        try {
            SQLStatement sqlStatement = StatementManager.getSQLStatement(CLUSTER_INSTANCES, EXPLAIN);

            rowSet = sqlStatement.execute(pwConn.getPWConnection(), null, statementBindVariables, true);

            // Names are added in row order; no rows gives an empty list, not null.
            while (rowSet.next()) {

                instanceName = rowSet.getString("CONN_NAME");

                connectionArray.add(instanceName);
            }
        } catch (DBLayerException dbe) {

            if (pwConn != null) {
                pwConn.releaseConnections();
            }
            // Database errors are wrapped in ExplainException with the internal explain error
            // code, keeping the cause.
            throw new ExplainException("Failed to get instance names from pw. " + dbe.getMessage(), TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, dbe);

        } finally {
            if (rowSet != null) {
                try {
                    rowSet.close();
                } catch (DBLayerException e) {
                    throw new ExplainException("failed to close CLUSTER_INSTANCES roset", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
                }
            }
        }

        pwConn.releaseConnections();
        return connectionArray;
    }
}

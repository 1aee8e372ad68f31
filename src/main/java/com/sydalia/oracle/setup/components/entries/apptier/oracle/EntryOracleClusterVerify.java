/*
 * Checks that a chosen Oracle cluster name fits the detected database, both as a no-response setup
 * entry and as a static test that EntryOracleClusterName uses when picking a default. Both paths
 * go through isClusterDatabaseOk, which loads the Oracle cluster of that name through the process
 * proxy. A missing cluster is accepted. An existing one is rejected when its physical id or name
 * differ, or when it has too many instances while either side is STANDALONE. execute skips the
 * check when the server operation mode allows a rerun, and otherwise throws error 17546 logging
 * both clusters.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleClusterVerify extends CollectionEntryNoResponse {

    public EntryOracleClusterVerify(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("detected-proxy-id");
        addScope("oracle-cluster-name");
        addScope("detected-oracle-cluster-type");
        addScope("detected-oracle-database-name");
        addScope("detected-oracle-database-id");
    }

    @Override
    protected void execute() throws PssInternalException {
        String clusterName = getParameters().getParameterValue("oracle-cluster-name", true);
        String databaseName = getParameters().getParameterValue("detected-oracle-database-name", true);
        String databaseId = getParameters().getParameterValue("detected-oracle-database-id", true);
        String databaseType = getParameters().getParameterValue("detected-oracle-cluster-type", true);
        DbProxy dbProxy = getSetupProcess().getProxy();

        // A rerun-capable operation mode returns before any cluster lookup.
        if (ServerOperationMode.produce(getParameters()).isAllowRerun()) {
            return;
        }

        if (!isClusterDatabaseOk(dbProxy, clusterName, databaseName, databaseId, databaseType, getSetupProcess().getMode())) {
            InfraException infraException = new InfraException(null, "cluster exists with different database id and name");
            infraException.setErrorNumber(17546);
            infraException.setParameter("cluster-name", clusterName);
            infraException.addLogAdditionalParameter("cluster to add name(" + clusterName + ") database name(" + databaseName + ") database id(" + databaseId + ") database type(" + databaseType + ") setup mode(" + getSetupProcess().getMode() + ")");

            // Reloaded with the flag set to true, since a failed check means a cluster was found.
            // Its stored name, id, type and instance count are logged beside the requested values.
            DbCluster dbCluster = DbCluster.loadByProxyTechnologyAndName(dbProxy, RegisteredProductOracle.TECHNOLOGY_ORACLE, clusterName, true);
            infraException.addLogAdditionalParameter("existing cluster name(" + dbCluster.getName() + ") database name(" + dbCluster.getPhysicalName() + ") database id(" + dbCluster.getPhysicalId() + ") database type(" + dbCluster.getType() + ") instances amount(" + dbCluster.getInstances(true).size() + ")");

            throw infraException;
        }
    }

    /**
     * Resolves the proxy from the setup process and returns the same answer as
     * isClusterDatabaseOk, so callers without a proxy can reuse the check.
     */
    public static boolean isClusterOk(SetupProcess setupProcess, String clusterName, String databaseName, String databaseId, String databaseType, SetupMode setupMode) throws PssInternalException {

        if (!isClusterDatabaseOk(setupProcess.getProxy(), clusterName, databaseName, databaseId, databaseType, setupMode)) {
            return false;
        }

        return true;
    }

    private static boolean isClusterDatabaseOk(DbProxy dbProxy, String clusterName, String databaseName, String databaseId, String databaseType, SetupMode setupMode) throws PssInternalException {
        // Looked up with the flag false, unlike execute. A null result means no Oracle cluster has
        // this name, which is accepted.
        DbCluster dbCluster = DbCluster.loadByProxyTechnologyAndName(dbProxy, RegisteredProductOracle.TECHNOLOGY_ORACLE, clusterName, false);
        if (dbCluster == null) {
            return true;
        }

        // equals is called on the stored cluster's values. A different physical id, then a
        // different physical name, rejects the name.
        if (!dbCluster.getPhysicalId().equals(databaseId)) {
            return false;
        }

        if (!dbCluster.getPhysicalName().equals(databaseName)) {
            return false;
        }

        // Instances allowed before the STANDALONE rule applies: 0 in INSTALL mode, 1 in any other
        // mode.
        int clusterInstancesAmount;
        if (setupMode.equals(FactorySetupMode.INSTALL)) {
            clusterInstancesAmount = 0;
        } else {
            clusterInstancesAmount = 1;
        }
        // Example: outside INSTALL, a cluster with 2 instances exceeds 1, so it is rejected if
        // either its stored type or the detected type is STANDALONE. With 1 instance it passes.
        if (dbCluster.getInstances(true).size() > clusterInstancesAmount) {
            if (ClusterType.STANDALONE.equals(dbCluster.getType()) || ClusterType.STANDALONE.equals(databaseType)) {
                return false;
            }
        }

        return true;
    }
}

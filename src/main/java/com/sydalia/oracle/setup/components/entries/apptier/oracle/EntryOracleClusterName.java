/*
 * Proposes a default for the oracle-cluster-name field of a detect-one-field setup entry. The
 * first candidate is the detected database name. A numeric suffix is added until
 * EntryOracleClusterVerify.isClusterOk accepts the candidate for the detected database name, id
 * and cluster type under the current setup mode.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleClusterName extends CollectionEntryDetectOneField {
    public EntryOracleClusterName(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        // Scope covers every parameter the default depends on, including the three detected values
        // read in handleDefaults.
        addScope("instance-name");
        addScope("collector-server-machine-name");
        addScope("detected-oracle-database-name");
        addScope("detected-oracle-database-id");
        addScope("detected-oracle-cluster-type");
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "oracle-cluster-name";
    }

    @Override
    protected void handleDefaults() throws PssInternalException {
        String databaseName = getParameters().getParameterValue("detected-oracle-database-name", true);
        String databaseId = getParameters().getParameterValue("detected-oracle-database-id", true);
        String databaseType = getParameters().getParameterValue("detected-oracle-cluster-type", true);

        String clusterName = databaseName;
        int counter = 0;

        // Example: if the cluster "ORCL" exists with another database id, "ORCL_1" is tried next,
        // then "ORCL_2", and so on.
        while (true) {
            if (EntryOracleClusterVerify.isClusterOk(getSetupProcess(), clusterName, databaseName, databaseId, databaseType, getSetupProcess().getMode())) {
                break;
            }

            // Pre-increment makes the first suffix 1. Each candidate is built from the database
            // name, not from the previous candidate, so suffixes never pile up.
            clusterName = databaseName + "_" + ++counter;
        }

        getDefaults().setDefaultValue("oracle-cluster-name", clusterName);
    }


}

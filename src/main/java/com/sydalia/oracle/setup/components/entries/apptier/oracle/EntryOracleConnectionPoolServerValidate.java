/*
 * No-response entry scoped to oracle-connection-pool-server that only requires the value to be
 * non-empty.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleConnectionPoolServerValidate extends CollectionEntryNoResponse {
    public EntryOracleConnectionPoolServerValidate(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("oracle-connection-pool-server");
    }

    @Override
    protected void execute() throws PssInternalException {
        // Catches an empty value whether it came from EntryOracleConnectionPoolServer or was
        // supplied directly.
        getParameters().validateNotEmpty("oracle-connection-pool-server");
    }
}

/*
 * Server-list entry for the Oracle collector, reusing EntryGetServers with
 * RegisteredProductOracle.TYPE_COLLECTOR as its installation type.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleCollectorServer extends EntryGetServers {
    public EntryOracleCollectorServer(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess, RegisteredProductOracle.TYPE_COLLECTOR);
    }
}

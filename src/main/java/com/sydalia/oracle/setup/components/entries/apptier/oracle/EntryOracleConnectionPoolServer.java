/*
 * Fills oracle-connection-pool-server with the full name of the collector's database server, taken
 * from the Oracle tier setup process.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleConnectionPoolServer extends CollectionEntryNoResponse {
    public EntryOracleConnectionPoolServer(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("detected-proxy-id");
        addScope("collector-server-machine-name");
    }

    @Override
    protected void execute() throws PssInternalException {
        // The cast requires the running process to be a SetupProcessTierOracle; any other type
        // throws ClassCastException.
        SetupProcessTierOracle setupProcess = (SetupProcessTierOracle) getSetupProcess();

        // Outside GUI mode an existing value is kept. In GUI mode the value is recomputed every
        // time.
        if (!setupProcess.isGuiMode() && getParameters().getParameter("oracle-connection-pool-server", false) != null) {
            return;
        }

        DbServer dbServer = setupProcess.getCollectorDbServer();

        // The parameter and its defaults are both set to the computed server name.
        setParameterAndForceDefaults("oracle-connection-pool-server", dbServer.getFullName());
    }
}

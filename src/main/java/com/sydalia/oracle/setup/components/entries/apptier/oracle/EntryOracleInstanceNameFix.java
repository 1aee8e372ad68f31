/*
 * Upper-cases the instance-name parameter when the collector server's OS flavor is Windows. Any
 * other flavor, or a name that is already upper case, is left unchanged. execute loads the server
 * by proxy and machine name to read its OS flavor, then writes the new name back through
 * setParameterAndForceDefaults.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

/**
 * make InstanceName upper case in case of Windows OS.
 *
 */
public class EntryOracleInstanceNameFix extends CollectionEntryNoResponse {

    public EntryOracleInstanceNameFix(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("detected-proxy-id");
        addScope("collector-server-machine-name");
        addScope("instance-name");
    }

    @Override
    protected boolean runInMode(SetupMode mode) throws PssInternalException {
        // Returns true for every mode, so no setup mode excludes this entry.
        return true;
    }

    @Override
    protected void execute() throws PssInternalException {
        String serverName = getParameters().getParameterValue("collector-server-machine-name", true);
        DbServer dbServer = DbServer.loadByProxyAndName(getSetupProcess().getProxy(), serverName, true, true);
        // Servers that are not Windows keep the instance name exactly as entered.
        if (!dbServer.getOsFlavor().equals(FactoryOsFlavor.WINDOWS)) return;

        String instanceName = getParameters().getParameterValue("instance-name", true);
        // An already upper-case name returns here without a write; for example 'ORCL' stops here,
        // while 'orcl' continues and becomes 'ORCL'.
        if (instanceName.equals(EnhancedString.upper(instanceName))) return;

        instanceName = EnhancedString.upper(instanceName);

        // The parameter is written only when the value really changes.
        setParameterAndForceDefaults("instance-name", instanceName);
    }

    @Override
    protected CollectionEntryPriority getPriority() throws PssInternalException {
        return CollectionEntryPriority.VALUES_BYPASS;
    }
}

/*
 * Runs the shared support-matrix check for the server named in a setup parameter, configured for
 * the Oracle collector installation type.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameter;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleCollectorServerValidate extends EntrySupportMatrixForServerParameter {
    public EntryOracleCollectorServerValidate(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected ComponentInstallationType getComponentInstallationType() throws PssInternalException {
        return RegisteredProductOracle.TYPE_COLLECTOR;
    }

    @Override
    public String getServerParameterName() throws PssInternalException {
        // The same collector machine parameter that EntryOracleClusterName and
        // EntryOracleConnectionPoolServer add to their scopes.
        return "collector-server-machine-name";
    }
}
